/*
 * Static helpers that copy streams in 4 KB chunks, read a file or stream fully into bytes or text,
 * and write strings or bytes to a stream. The byte-reading paths all funnel through
 * readStreamBytes and copy into copyLarge, and the string writers funnel into
 * writeStringWithEncoding or writeString. None of the helpers close streams passed to them; only
 * readFileBytes closes the stream it opens itself.
 */
package codec;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class IoUtils {
    
    static{
        // 输出一次系统默认的换行符，结果未被使用
        StringWriter sw = new StringWriter(4);
        final PrintWriter pw = new PrintWriter(sw);
	pw.println();
        sw.toString();
    }
    /**
     * 默认缓冲区大小[4KB]
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;




    public IoUtils() {
    }

    /**
     * Copies everything and then returns the byte count, or -1 when the count exceeds
     * Integer.MAX_VALUE; the data is still fully copied in that case.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long size = 0;
        int n = 0;
        // read returns -1 only at end of stream, and each chunk writes just the n bytes read,
        // which may be fewer than 4096.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            size += n;
        }
        return size;
    }
    /**
     * 以字节数组形式读取文件内容
     *
     * @param file
     *
     * @return      从文件流读取的字节数组
     *
     * @throws IOException
     */
    public static byte[] readFileBytes( final File file )
            throws IOException {

        InputStream in = new FileInputStream( file );
        // The finally closes the file stream even when reading throws.
        try {
            return readBytes( in );
        }
        finally {
            in.close();
        }
    }


    /**
     * 以字节数组形式读取流数据
     *
     * @param in    The stream to read.
     * @return The stream bytes.
     *
     * @throws IOException
     */
    public static byte[] readBytes( final InputStream in )
            throws IOException {
        return readStreamBytes(in);
  }

    /**
     * 读取流的内容
     * @param stream 输入流
     * @return 该流的内容
     * @throws IOException IO错误
     */
    public static String readString(InputStream stream)  throws IOException {
    if (stream == null) {
      throw new IllegalArgumentException("Inputstream was null");
    }
    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
    String nextLine;
    StringBuilder sb = new StringBuilder();
    // readLine drops each line terminator and the loop appends the platform separator after every
    // line, so "a\r\nb" becomes "a\nb\n" on Linux; an empty stream yields an empty string. Bytes
    // are decoded with the platform default charset.
    while ((nextLine = br.readLine()) != null) {
      sb.append(nextLine);
      sb.append(System.getProperty("line.separator"));
    }
    return sb.length() > 0 ? sb.toString() : "";
  }

        public static byte[] readStreamBytes(InputStream is) throws IOException
	{
    		ByteArrayOutputStream baos=new ByteArrayOutputStream();
    		copy(is, baos);
		return baos.toByteArray();
	}

    public static void writeString(String str, OutputStream stream)  throws IOException {
        // Encodes with the platform default charset, and a null string writes nothing.
        if (str != null) {
            stream.write(str.getBytes());
        }
    }

    public static void writeStringWithEncoding(String str, OutputStream stream, String encoding)
            throws IOException {
        if (str != null) {
            // A null encoding falls back to the default charset; an unknown charset name throws
            // UnsupportedEncodingException.
            if (encoding == null) {
                writeString(str, stream);
            } else {
                stream.write(str.getBytes(encoding));
            }
        }
    }

    public static void writeBytes(byte[] bytes, OutputStream stream) throws IOException {
        if (bytes != null) {
            stream.write(bytes);
        }
    }



    /**
     * Same as writeBytes, with the arguments in the opposite order.
     */
    public static void writeBytesTo(OutputStream to, byte[]bytes)  throws IOException{
        writeBytes(bytes,to);
    }

    /**
     * write string as utf8
     *
     * @param dest
     * @param content
     * @throws IOException
     */
    public static void writeUtf8(OutputStream dest, String content) throws IOException {
        writeStringWithEncoding(content, dest, "UTF-8");
    }
}
