package codec;

/**
 * Encoding always produces uppercase hex. Decoding accepts upper and lower case.
 */
public final class HexCodec {
	/**
	 * static table for encoding
	 */
	private static byte[] encodeTable = new byte[0x10];
	/**
	 * static table for decoding
	 */
	private static byte[] decodeTable = new byte[0xff];
	static {
		// Initialize the decode table to 0xFF
	        for(int i = 0; i < decodeTable.length; i++){
	            // 0xFF marks bytes that are not hex digits; isHexDigit tests for this marker.
	            decodeTable[i] = (byte)0xFF;
	        }
		for(int i = '9'; i >= '0'; i--){
			decodeTable[i] = (byte)(i - '0');
			}
		for (int i = 'F'; i >= 'A'; i--) {
			decodeTable[i] = (byte)(i - 'A' + 10);
			}
		for(int i = 'f'; i >= 'a'; i--) {
			decodeTable[i] = (byte)(i - 'a' + 10);
			}
		
		/* Initialize the encode table */
		for (int i = 0; i < 10; i++) {
			encodeTable[i] = (byte)('0' + i); // 0-9
			}
		for (int i = 10; i <= 15; i++) {
			encodeTable[i] = (byte)('A' + i - 10); // A - F
			}
		
	}

	/**
	 * Encode the byte array into a String
	 * @param   in  Array containing the data
	 * @return  A string representing the byte data
	 */
	public static String encodeHexString(byte[] in) {
           if(in == null){
               return null;
           }
           return new String(encodeHex(in));
	}
	
	/**
	 * Encode the byte array into a String, with a separator between the hex values
	 * @param   in  Array containing the data
	 * @param   separator  the separator
	 * @return  A string representing the byte data separated by 'separator'
	 */
	public static String encodeHexWithSeparator(byte[] in, String separator) {
           if(in == null){
               return null;
           }
           String strHex = new String(encodeHex(in));
           StringBuilder sb = new StringBuilder();
           char[] ch = strHex.toCharArray();
           int n = 1;
           for(char c:ch){
               sb.append(c);
               // A separator is appended after every two hex characters, that is after each byte:
               // {0x1A,0x2B} with ":" gives "1A:2B".
               if(n == 2){
				   sb.append(separator);
				   n = 1;
			   } else {
				   n++;
			   }
           }
           // Removes the separator appended after the last byte.
           if (in.length > 0) {
               sb.setLength(sb.length() - String.valueOf(separator).length());
           }
           return sb.toString();
	}

	/**
	 * decode a byte array
	 * @return  Array containing the decoded data
	 * @param  in  Array containing the data
	 */
    public static byte[] decodeHex(byte[] in) {
        if(in == null){
            return null;
        }
        // Odd-length input, or any non-hex character, returns null rather than throwing.
        if(in.length % 2 != 0){
            return null;
        }
        int len = in.length / 2;
        byte[] rslt = new byte[len];

        for (int i = 0; i < rslt.length; i++) {
            int num_hi;
            int num_lo;
            
            if(!isHexDigit(in[2 * i])){
                return null;
            }
            num_hi = in[2 * i];
            
            if(!isHexDigit(in[2 * i + 1])){
                return null;
            }
            num_lo = in[2 * i + 1];
            
            // Two digits form one byte: "1f" gives 0x01<<4 | 0x0F = 0x1F.
            int temp = decodeTable[num_hi] << 4 | decodeTable[num_lo];
            rslt[i] = ((byte) temp);
        }
        return rslt;
    }

	/**
	 * Encode the byte array into a byte array of characters
	 * @param   in  Array containing the data
	 * @return  A byte array of hex characters representing the data
	 */
	public static byte[] encodeHex(byte[] in) {
	
		if(in == null){
			return null;
		}
		byte[] out = new byte[in.length * 2];
		for (int i = 0; i < in.length; i++) {
			// The high nibble comes first. The mask is needed because >> sign-extends negative
			// bytes: 0xAB must give "AB".
			out[2*i] = encodeTable[(in[i] >> 4) & 0x0F];
			out[2*i+1] = encodeTable[in[i] & 0x0F];
			}
		
		return out;
        }

        static boolean isHexDigit(byte c){
            // non-ASCII bytes are negative and outside the decode table
            if (c < 0) {
                return false;
            }
            byte test = decodeTable[c];
            return test != (byte)0xFF;
        }

    public static byte[] decodeHexString(String s){
            return decodeHex(s.getBytes());
    }
        
    public static byte[] decodeHexIgnoring(String str, String ignoreStr){
            // ignoreStr is a regular expression, so characters such as "." or "|" must be escaped.
            str = str.replaceAll(ignoreStr, "");
            return decodeHex(str.getBytes());
    }
}
