/*
 * Builds label jobs as short text commands for a PrinterConnection, with the work split across
 * non-static inner classes that share the outer connection, copies, labelGap and lastPosition
 * fields. setLabelSize records the single-label width that drawBitmap later uses to place each
 * copy side by side. drawBitmap packs the bitmap into 32-bit-aligned rows, sets the padding bits
 * and reverses the row order. It then sends the raw bytes after a GW header, ending each copy with
 * CRLF. sendCommand reads the one reply that getPrintMethod needs.
 */
package printer.bpl;

import android.graphics.Bitmap;

import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrintMethod;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;
import com.snbc.sdk.exception.BarFunctionNoSupportException;
import com.snbc.sdk.unit.PrnUnit;

import java.io.IOException;
import java.util.Arrays;

import command.LabelGraphics;
import command.OptionalCommands;
import command.OptionalFeatures;
import command.PrintControl;
import command.PrintMethodProvider;
import command.PrinterSettings;
import port.PrinterConnection;
import image.BitmapEncoder;
import image.BitmapHelper;

public class BplEPrinter 
{
	public PrinterConnection connection = null;
	public int dpi = 203;
	public PrnUnit unit = PrnUnit.Dot;
	public int copies = 1;
	public int lastPosition = 0;
	public int labelGap = 0;
	public boolean enabled=false;
	public SettingsHelper settings = new SettingsHelper();
	public BitmapHelper bitmapHelper = new BitmapHelper();
	
	public class BplEOptionalCommands implements OptionalCommands
	{
	}
	public class BplEGraphics implements LabelGraphics
	{
		@Override
		public void setLabelSize(int width, int height) throws IOException, InterruptedException
		{						
			// Only the combined width of all copies and gaps is sent. For example, copies 2, width
			// 300 and labelGap 24 send q624.
			int true_width = ((copies - 1)* labelGap  + copies * width);	
			connection.writeString(String.format("q%d\r\n", true_width)); 
           
			lastPosition = width;
		}
		
		@Override
		public void drawBitmap(int x, int y, Bitmap bitmap) throws java.lang.IllegalArgumentException, IOException, InterruptedException
		{
			if(bitmap == null){
				throw new IllegalArgumentException();
			}
			
			int image_width = bitmap.getWidth();
			int image_height = bitmap.getHeight();
			//每行字节数按4字节对齐
			int data_width = (((image_width + 31) / 32) * 32 ) / 8;
			
			int data_len = data_width * image_height;	
			byte[] data  = new byte[data_len];
			Arrays.fill(data, (byte) 0x0);
			
			BitmapEncoder encoder = new BitmapEncoder();
		    int ret = encoder.encode(bitmap, data);
		    
		    if(ret < 0){
		    	throw new IllegalArgumentException();
		    }
		    
			byte mask[] = new byte[]{ 0x7F, (byte)0xBF, (byte)0xDF, (byte)0xEF,
										    (byte)0xF7, (byte)0xFB, (byte)0xFD, (byte)0xFE };
			
			for(int h = 0; h < image_height; h ++){
				for(int w = image_width; w < data_width * 8; w ++){
					// No inversion is done here, and the padding bits past image_width are set to
					// 1 instead. ~mask[w & 7] has only bit 7 - (w % 8) set, so for width 100 each
					// row gets the low four bits of byte 12 and all of bytes 13 to 15 set.
					data[(h * data_width + w / 8)] |= (byte) ~mask[w & 7]; 
				}
			}
			
			byte buf0[] = new byte[data_width];
			// Swaps the rows from the outside in, with buf0 holding one row at a time, which
			// leaves the row order reversed.
			for (int h = 0; h < image_height/2; h++) 
			{
				System.arraycopy(data, (image_height - h - 1) * data_width, buf0, 0, data_width);
				System.arraycopy(data, h*data_width, data, (image_height-h-1)*data_width, data_width);
				System.arraycopy(buf0, 0, data, h*data_width, data_width);
			}
				
			for(int cur_copy = 0; cur_copy < copies; cur_copy ++){	
				if(cur_copy > 0){
					// x accumulates, so copy k is drawn at the original x plus k*(labelGap +
					// lastPosition).
					x += (labelGap + lastPosition);
				}
					
				// The header carries the position first, then the row length in bytes and the row
				// count, so the printer knows how many raw bytes follow.
				connection.writeString(String.format("GW%d,%d,%d,%d,", x, y, data_width, image_height));
    			
				// A failed data write is logged and raised to the caller. No CRLF terminator or
				// remaining copies are sent.
				try {
					connection.writeBytes(data);
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException(e);
				}
				connection.writeString("\r\n");
			}             	
		}
	}
	
	public class BplEPrintMethod implements PrintMethodProvider 
	{
		@Override
		public PrintMethod getPrintMethod() throws IOException, InterruptedException {
			// The hex reply from sendCommand indexes PrintMethod.values(). A reply that is out of
			// range throws ArrayIndexOutOfBoundsException.
			String command = new String("~~WN00@eep,r,0D,0,1~");
			int method = sendCommand(command);
			return PrintMethod.values()[method];
		}
	}
	public class BplEOptionalFeatures implements OptionalFeatures {
	}
	public class BplESettings implements PrinterSettings {

		public BplESettings() {
		}
		@Override
		public void setDarkness(int value) throws IOException, InterruptedException {
			int bplvalue=0;
			//BPLE的深度，要把数据等分
			byte zoneValue[]=new byte[16];
			zoneValue[1]=(byte) 1;
			zoneValue[2]=(byte) 2;
			zoneValue[3]=(byte) 3;
			zoneValue[4]=(byte) 4;
			zoneValue[5]=(byte) 5;
			zoneValue[6]=(byte) 6;
			zoneValue[7]=(byte) 8;
			zoneValue[8]=(byte) 12;
			zoneValue[9]=(byte) 14;
			zoneValue[10]=(byte) 15;
			zoneValue[11]=(byte) 16;
			zoneValue[12]=(byte) 18;
			zoneValue[13]=(byte) 20;
			zoneValue[14]=(byte) 26;
			zoneValue[15]=(byte) 30;
			if(value>30){
				value=30;
			}
			// Finds the first i where value lies between zoneValue[i] and zoneValue[i+1], with
			// index 0 left at 0, and sends whichever of i and i+1 is nearer, ties going to i. So
			// 10, which is equally far from 8 and 12, sends D7. 11 sends D8, and any value above
			// 30 is clamped and sends D15.
			for(int i=0;i<zoneValue.length-1;i++){
				if(value >=zoneValue[i]&&value <=zoneValue[i+1]){
					if(value-zoneValue[i] > zoneValue[i+1]-value){
						value=i+1;
					}else{
						value=i;
					}
					break;
				}
			}
			bplvalue=value;
			connection.writeString(String.format("D%d\r\n", bplvalue)); 
		}
		
		@Override
		public void setDirection(PrinterDirection direction) throws IOException, InterruptedException {		
			if(direction == PrinterDirection.Normal){
				connection.writeString(String.format("ZT\r\n"));	//正向
			}else{
				connection.writeString(String.format("ZB\r\n"));	//反向
			}
			
		}

		@Override
		public void setMediaMode(PaperMode mode) throws IOException, InterruptedException {
			// WebSensing and Continue each have their own Q line, and every other mode, null
			// included, takes the last form.
			if(mode == PaperMode.WebSensing){
				connection.writeString(String.format("Q1,16\r\n"));			//带标签纸
			}
			else if(mode == PaperMode.Continue){
				connection.writeString(String.format("Q1,0\r\n"));			//连续纸
			}	
			else {
				connection.writeString(String.format("Q1,B16\r\n"));		//黑标纸
			}
			
		}	
	}
	
	public class BplEControl implements PrintControl
	{
		public BplEControl(){			
		}
		@Override
		public void printLabels(int numLabels, int orientation) throws IllegalArgumentException, IOException, InterruptedException
		{
			// Negative counts or orientations are rejected before anything is written. Zero passes
			// and is sent as it is.
			if(numLabels < 0){
				throw new IllegalArgumentException();
			}
			
			if(orientation < 0){
				throw new IllegalArgumentException();
			}
			
			connection.writeString(String.format("P%d,%d\r\n", numLabels, orientation));
		}

		@Override
		public void calibrate() throws IOException, BarFunctionNoSupportException, InterruptedException {
			connection.writeString(new String("~wn25@printpcs,s,a\r\n"));
		}

		@Override
		public void feedPaper() throws IllegalArgumentException, IOException, InterruptedException 
		{	
			throw new IOException("Not Supported");	
		}
		
		
	}

	/**
	 * Sends the command and CRLF, then reads one reply up to CRLF into a 1024-byte buffer. It
	 * parses four bytes as hex, taken from offset len - 6 when len is over 6 and from offset 0
	 * otherwise. An empty reply throws IllegalArgumentException.
	 */
	public int sendCommand(String command) throws IOException, InterruptedException 	{
		connection.writeString(command);
		connection.writeString("\r\n");
		byte[] data = new byte[1024];
		int len = connection.readUntil(data, "\r\n");
		if(len > 0 )
		{
			int n = 0;
			byte temp[] = new byte[4];
			if(len > 6){
				n = len - 6;
				System.arraycopy(data, n, temp, 0, 4);	
			}
			else{
				n = 0;
				System.arraycopy(data, n, temp, 0, 4);	
			}
						
			return Integer.valueOf(new String(temp), 16);
		}else
			throw new IllegalArgumentException();
	}
	
	public static BplEPrinter create(PrinterConnection connection)
	{
		return new BplEPrinter(connection);
	}
	
	public BplEPrinter(PrinterConnection connection)	{
		this.connection = connection;

	}
	
	@Override 
	public String toString(){
		return new String("BPLE");
	}
}
