/*
 * Builds label jobs as word-style text commands written over a PrinterConnection. Non-static inner
 * classes share the outer connection, copies, labelGap and lastPosition fields. setLabelSize sends
 * a SIZE line covering every copy and stores the single-label width. drawBitmap then packs the
 * bitmap into 32-bit-aligned rows, sets the padding bits, reverses the row order and writes one
 * BITMAP command per copy, each offset by that stored width plus labelGap. getPrintMethod relies
 * on sendCommand, the only method that reads a reply.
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

public class BplTPrinter {
	public PrinterConnection connection = null;
	public int dpi = 203;
	public PrnUnit unit = PrnUnit.Dot;
	public int copies = 1;
	public int lastPosition = 0;
	public int labelGap = 0;
	public boolean enabled=false;
	public SettingsHelper settings = new SettingsHelper();
	public BitmapHelper bitmapHelper = new BitmapHelper();
	
	public class BplTOptionalCommands implements OptionalCommands
	{
	}
	public class BplTGraphics implements LabelGraphics
	{
		@Override
		public void setLabelSize(int width, int height) throws IOException, InterruptedException
		{						
			// The width covers all copies and the gaps between them, while the height is passed
			// through unchanged. For example, copies 2, width 300 and labelGap 24 with height 200
			// send SIZE 624 dot,200 dot.
			int true_width = ((copies - 1)* labelGap  + copies * width);	
			connection.writeString(String.format("SIZE %d dot,%d dot\r\n", true_width,height)); 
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
					// The padding bits past image_width are set to 1, using only bit 7 - (w % 8)
					// from ~mask. The compound |= narrows the int result back to byte, so no
					// explicit cast is needed.
					data[(h * data_width + w / 8)] |= ~mask[w & 7]; 
				}
			}
						
			byte buf0[] = new byte[data_width];
			// Reverses the row order in place by swapping mirrored rows through the one-row buffer
			// buf0.
			for (int h = 0; h < image_height/2; h++) 
			{
				System.arraycopy(data, (image_height - h - 1) * data_width, buf0, 0, data_width);
				System.arraycopy(data, h*data_width, data, (image_height-h-1)*data_width, data_width);
				System.arraycopy(buf0, 0, data, h*data_width, data_width);
			}
				
			for(int cur_copy = 0; cur_copy < copies; cur_copy ++){	
				if(cur_copy > 0){
					// x accumulates across iterations, so copy k lands at the original x plus
					// k*(labelGap + lastPosition).
					x += (labelGap + lastPosition);
				}
					
				// The header gives the position, the row length in bytes, the row count and a
				// trailing 1. The raw bytes follow it directly.
				connection.writeString(String.format("BITMAP %d,%d,%d,%d,%d,", x, y, data_width, image_height, 1));  	

				try {
					connection.writeBytes(data);
				} catch (Exception e) {
					data = null;
					e.printStackTrace();
					throw new IOException(e);
				}
			}             	
		}
	}
	
	public class BplTPrintMethod implements PrintMethodProvider 
	{
		@Override
		public PrintMethod getPrintMethod() throws IOException, InterruptedException {
			// The parsed hex reply indexes PrintMethod.values(). An out-of-range reply throws
			// ArrayIndexOutOfBoundsException.
			String command = new String("~~WN00@eep,r,0D,0,1~");
			int method = sendCommand(command);
			return PrintMethod.values()[method];
		}
	}
	
	public class BplTOptionalFeatures implements OptionalFeatures
	{
	}
	public class BplTSettings implements PrinterSettings
	{
		
		public BplTSettings(){
			
		}
		@Override
		public void setDarkness(int value) throws IOException, InterruptedException {
			int bplvalue=6;//0-30
			//BPLT的深度，要把数据等分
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
				bplvalue=30;
			}
			// For values from 0 to 30, this finds the first pair zoneValue[i]..zoneValue[i+1] that
			// contains value, with index 0 left at 0, and picks the nearer index, ties going to i.
			// For example, 10 sends DENSITY 7, 11 sends DENSITY 8 and 30 sends DENSITY 15.
			for(int i=0;i<zoneValue.length-1;i++){
				if(value >=zoneValue[i]&&value <=zoneValue[i+1]){
					if(value-zoneValue[i] > zoneValue[i+1]-value){
						bplvalue=i+1;
					}else{
						bplvalue=i;
					}
					break;
				}
			}
			connection.writeString(String.format("DENSITY %d\r\n", bplvalue)); 
		}
		
		@Override
		public void setDirection(PrinterDirection direction) throws IOException, InterruptedException {		
			if(direction == PrinterDirection.Normal){
				connection.writeString(String.format("DIRECTION 0,0\r\n"));	//正向
			}else{
				connection.writeString(String.format("DIRECTION 1,0\r\n"));	//反向
			}
			
		}

		@Override
		public void setMediaMode(PaperMode mode) throws IOException, InterruptedException {
			// WebSensing and Continue each get their own GAP line, and any other mode sends the
			// BLINE form.
			if(mode == PaperMode.WebSensing){
				connection.writeString(String.format("GAP 2 mm,0\r\n"));			//带标签纸
			}
			else if(mode == PaperMode.Continue){
				connection.writeString(String.format("GAP 0,0\r\n"));			//连续纸
			}	
			else {
				connection.writeString(String.format("BLINE 2 mm,0\r\n"));		//黑标纸
			}
			
		}	
	}
	
	public class BplTControl implements PrintControl
	{
		public BplTControl(){			
		}
		@Override
		public void printLabels(int numLabels, int orientation) throws IllegalArgumentException, IOException, InterruptedException
		{
			if(numLabels < 0){
				throw new IllegalArgumentException();
			}
			
			if(orientation < 0){
				throw new IllegalArgumentException();
			}
			
			// Orientation 0 sends only the label count. Any positive orientation is appended after
			// a comma.
			if(orientation == 0){
				connection.writeString(String.format("PRINT %d\r\n", numLabels));
			}
			else{
				connection.writeString(String.format("PRINT %d,%d\r\n", numLabels, orientation));
			}
		}

		@Override
		public void calibrate() throws IOException, BarFunctionNoSupportException
		{
			throw new BarFunctionNoSupportException("No Support");
		}
		@Override
		public void feedPaper() throws IllegalArgumentException, IOException, InterruptedException {
			throw new IOException("Not Supported");	
		}
	}

	/**
	 * Writes the command and CRLF, then reads one reply up to CRLF. It parses four bytes of that
	 * reply as hex, taken from offset len - 6 when len exceeds 6 and from offset 0 otherwise. A
	 * reply length of 0 or less throws IllegalArgumentException.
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
	
	public static BplTPrinter create(PrinterConnection connection)
	{
		return new BplTPrinter(connection);
	}
	
	public BplTPrinter(PrinterConnection connection)	{
		this.connection = connection;

	}
	
	@Override 
	public String toString(){
		return new String("BPLT");
	}
}
