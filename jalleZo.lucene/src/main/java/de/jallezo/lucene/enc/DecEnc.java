/*
 * Masks file contents with a 4-byte key by XOR over blocks aligned to multiples of BLOCK_SIZE in
 * the file, so the mask applied to a byte depends only on its file position modulo 4. The key
 * comes from an int, or from a file holding its decimal text, and intToByteArray splits it into
 * bytes. write realigns to the block that holds the file pointer, masks whole blocks and leaves a
 * trailing partial block unmasked. read realigns the same way, reads whole blocks, unmasks them
 * and hands back only the requested bytes.
 */
package de.jallezo.lucene.enc;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DecEnc {

	/**
	 * Key bytes in big-endian order; key[k] masks every byte at a file position of the form 4n+k.
	 */
	private byte[] key;
	
	private static final int BLOCK_SIZE = 4;
	
	public DecEnc(int key) {
		this.key = intToByteArray(key);
	}
	
	/**
	 * Reads the whole key file, trims whitespace and parses the rest as a decimal int; a
	 * non-numeric file throws NumberFormatException, and the reader is closed either way.
	 */
	public DecEnc(String pathToKeyFile) throws IOException {
		FileReader f = new FileReader(new File(pathToKeyFile));
		try {
			int c;
			StringBuffer buf = new StringBuffer();
			while((c = f.read())!= -1) {
				buf.append((char)c);
			}
			int intKey = Integer.parseInt(buf.toString().trim());
			this.key = this.intToByteArray(intKey);	
		} finally {
			f.close();
		}
		
	}
	
	public int read(RandomAccessFile file, byte[] b, int offset, int len)
	 throws IOException {

		// Distance of the start from the previous block boundary; the read is moved back by this
		// much so that unmasking starts on a block boundary.
		int carryFront = (int) ((file.getFilePointer()+offset) % BLOCK_SIZE);
		int carryEnd = 0;
        int bytesToRead = len;
        int bytesRead = 0;
        int skipBytesEncoder = 0;         

        if (carryFront != 0){
            file.seek(file.getFilePointer() - carryFront);                
            bytesToRead += carryFront;                
        }

        // Example: pointer 6, offset 0, len 5 gives carryFront 2, a seek to 4 and 7 bytes, padded
        // with carryEnd 1 to 8, which covers positions 4 to 11.
        if (bytesToRead % BLOCK_SIZE != 0){
        	carryEnd = BLOCK_SIZE - bytesToRead % BLOCK_SIZE;
            bytesToRead += carryEnd;                
        }

        byte[] myBuffer = new byte[bytesToRead];
        
        int i = file.read(myBuffer, offset, myBuffer.length);
        
        if (i==-1)
        	return -1;
                        
        int seekEnd = carryEnd;
        // A short read happens near the end of the file; only the whole blocks in it are unmasked,
        // because write stores a trailing partial block unmasked.
        if (i<myBuffer.length)
        {
            /*
             * we may run out of bytes at the end of the file, 
             * or we may have irgendwo im nirvana gestartet 
             * to read bytes - in each case, we must not write 
             * the first carryFront bytes.
             */
            skipBytesEncoder = i % BLOCK_SIZE;

            // Only bytes from the realigned prefix were available, so no requested byte can be
            // returned.
            if (i<=carryFront)
                return -1;

            if (i<=carryFront+len){         // read to the end
            	bytesRead = i;
            	seekEnd =0;
            }
            else { 
            	// More bytes were read than requested, so the excess is stepped back over
            	// afterwards.
            	seekEnd = i-(carryFront + len);
            	bytesRead = i - seekEnd;
            }                                                    
        }
        else{
        	// Full read: the end padding is dropped, so in the example 8 - 1 = 7 bytes remain, the
        	// first 2 of them prefix.
        	bytesRead = myBuffer.length - carryEnd;
        }
        decodeBytes(0, i-skipBytesEncoder, myBuffer);
        // Moves the pointer back over the padding; in the example it goes from 12 to 11, which is
        // 6 + 5.
        file.seek(file.getFilePointer()-seekEnd);
        // Copies only the requested bytes past the prefix (7 - 2 = 5 in the example) and returns
        // that count, or -1 when no byte remains.
        System.arraycopy(myBuffer, carryFront, b, 0, bytesRead - carryFront);
        i = bytesRead-carryFront;
        if (i<1)
            i=-1;
        return i;
		
	}
	
	/**
	 * Writes size bytes of b at the file pointer; when the pointer is block aligned, the caller's
	 * array b itself is masked in place.
	 */
	public void write(RandomAccessFile file, byte[] b, int size)
	 throws IOException {

		long position = file.getFilePointer();
		int carry = (int) (position % BLOCK_SIZE);     

        int bytesToWrite  = size;
        int bytesUnenc = 0;

        byte[] myB = b;                

        // Reads back the bytes already stored between the block start and the pointer and puts
        // them ahead of b, so the block is rewritten from its boundary. Example: position 10 and
        // size 7 give carry 2 and a 9-byte buffer that starts at 8.
        if (carry != 0){
            file.seek(position - carry);                
            bytesToWrite += carry;
            myB = new byte[bytesToWrite];
            file.read(myB, 0, carry);
            file.seek(position - carry);
            System.arraycopy(b, 0, myB, carry, size);                               
        }

        if (bytesToWrite % BLOCK_SIZE != 0){
            bytesUnenc += bytesToWrite % BLOCK_SIZE;                
        }

        // Less than one block is written unmasked.
        if (bytesToWrite < BLOCK_SIZE){
            file.write(myB, 0, bytesToWrite);
        }
        else {
            // Only whole blocks are masked. In the example 8 bytes are masked and the ninth, at
            // position 16, is written as it is, so the file ends at 17.
            int leadingBytes = bytesToWrite - bytesUnenc;
            encodeBytes(myB, leadingBytes);
            file.write(myB, 0, leadingBytes);
            if (bytesUnenc != 0){
                file.write(myB, leadingBytes, bytesUnenc);
            }
        } //else
		
	}
	
	/**
	 * Splits the int big-endian: 0x01020304 gives {1, 2, 3, 4}.
	 */
	private byte[] intToByteArray(int integer) {
	    byte[] byteArray = new byte[4];
	    
	    byteArray[3] =  (byte) (integer & 0xFF);
	    byteArray[2] = (byte) ((integer >> 8) & 0xFF);
	    byteArray[1] = (byte) ((integer >> 16) & 0xFF);
	    byteArray[0] = (byte) ((integer >> 24) & 0xFF);
	    
	    return byteArray;
	}
	
	 /**
	  * XORs each 4-byte group with the key in place; length must be a multiple of BLOCK_SIZE, or
	  * the last group runs past length or off the array.
	  */
	 public void encodeBytes(byte[] buffer, int length)
     throws IOException{

		 for (int i=0; i<length; i+=BLOCK_SIZE){

			 buffer[i] = (byte) (buffer[i] ^ key[0]);			 
			 buffer[i+1] = (byte) (buffer[i+1] ^ key[1]);
			 buffer[i+2] = (byte) (buffer[i+2] ^ key[2]);
			 buffer[i+3] = (byte) (buffer[i+3] ^ key[3]);
		 }

	 }

	 /**
	  * Applies the same XOR as encodeBytes, so masked bytes come back to their stored values;
	  * changes b in place from index 0 and returns it.
	  */
	 public byte[] decodeBytes(int modOff, int len, byte[] b)
     throws IOException{
		 for (int i=0; i<len; i+=BLOCK_SIZE){
			 b[i] = (byte) (b[i] ^ key[0]);			 
			 b[i+1] = (byte) (b[i+1] ^ key[1]);
			 b[i+2] = (byte) (b[i+2] ^ key[2]);
			 b[i+3] = (byte) (b[i+3] ^ key[3]);
		 }
		 return b;
	}
	
}
