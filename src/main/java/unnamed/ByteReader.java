/*
 * Loads a classpath resource fully into a byte array and hands it out one byte at a time through
 * readByte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteReader{
	private String resourceName;
	private int readPos=0;
	public int dataLength=0;
	private byte[] data;
	private short skipHeader;

	public ByteReader(String resourceName,short skipHeader) {
		this.resourceName = resourceName;
		this.skipHeader = skipHeader;
		try {
			InputStream is = this.getClass().getResourceAsStream("/"+this.resourceName);
			dataLength=0;
			if(this.skipHeader==1){is.read();is.read();is.read();}
			// The first pass only counts bytes so the array can be sized before the stream is
			// reopened; a skipHeader of 1 drops the first three bytes in both passes.
			while(true) {
				if (is.read() == -1)break;
				dataLength++;
			}
			is.close();
			System.out.println("file: ["+this.resourceName+"] size = "+ dataLength);
			data = new byte[dataLength];
			is = this.getClass().getResourceAsStream("/"+this.resourceName);
			if(this.skipHeader==1){is.read();is.read();is.read();}
			new DataInputStream(is).readFully(data,0,dataLength);
			is.close();
		}catch (IOException e) {
			System.out.println("Reader ERROR: "+this.resourceName);
			dataLength=0;
		}
	}
	
	public final byte readByte(){
		// Past the end of the data it returns 0 rather than failing.
		return readPos<dataLength?data[readPos++]:0;
	}
}
