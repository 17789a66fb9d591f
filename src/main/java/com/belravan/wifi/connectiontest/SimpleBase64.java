/*
 * Encodes a string to Base64 three chars at a time. Each char is treated as one byte. A CRLF goes
 * before every 76-symbol line after the first.
 */
package com.belravan.wifi.connectiontest;

public class SimpleBase64 
{
	
	private static String encodeChunk(char []data,int len)
	{
		String ret = "";
		final String cb64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

		int value = 0;
		
		for (int i = 1; i <= len; i++)
		{
			// Packs up to three bytes big-endian into 24 bits; with len 1 only bits 16-23 are set.
			value |= data[i - 1] << (8 * (3 - i));
		}

		for (int i = 0; i < 4; i++)
		{
			// Emits len+1 symbols, then pads; len 1 yields two symbols and "==".
			if (len - i >= 0)
			{
				char symbolIndex = (char) ((value >> (6 * (3 - i))) & 0x3F);
				ret += cb64.charAt(symbolIndex);
			}
			else
			{
				ret += "=";
			}
		}

		return ret;
	}
	
	public static char[] EncodeAsciiString(String inputAsciiString)
	{
		int i = 0;
		int tmpBufCnt = 0;
		
		StringBuffer output = new StringBuffer();

		char[] tmpBuf= {'0','0','0'};
		
		for (i = 0; i < inputAsciiString.length(); i += 3)
		{
			for (tmpBufCnt = 0; tmpBufCnt < 3; tmpBufCnt++)
			{
				// Breaking leaves tmpBufCnt as the size of a short final group; stale chars past
				// it are ignored.
				if( (i + tmpBufCnt) < (inputAsciiString.length()) )
				{
					tmpBuf[tmpBufCnt]= inputAsciiString.charAt( (i + tmpBufCnt) ) ;
				}
				else
				{
					break;
				}
			}
			
			if (i != 0 && i % 57 == 0)// line break after 76 chars, which encode 57
			{
				output.append("\r\n");
			}
			String tmpStr = encodeChunk(tmpBuf, tmpBufCnt);

			output.append(tmpStr);

		}
		
		return  output.toString().toCharArray();
	}
	
	
}
