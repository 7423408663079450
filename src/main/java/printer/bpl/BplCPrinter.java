/*
 * Builds label jobs as line-based text commands and writes them over a PrinterConnection, with
 * inner classes for graphics, settings, print control and print-method queries. The inner classes
 * are non-static, so each one is created from a BplCPrinter and shares its connection, copies,
 * labelGap and lastPosition fields. setLabelSize should run before drawBitmap, because drawBitmap
 * repeats every image once per copy and steps right by the width that setLabelSize stored in
 * lastPosition. sendCommand is the only method that reads a reply, and getPrintMethod depends on
 * it.
 */
package printer.bpl;

import android.graphics.Bitmap;
import android.util.Log;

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

public class BplCPrinter
{
	public PrinterConnection connection = null;
	public int dpi = 203;
	public PrnUnit unit = PrnUnit.Dot;
	public int copies = 1;
	/**
	 * Holds the single-label width stored by setLabelSize and used by drawBitmap as the step
	 * between copies. It stays 0 if setLabelSize never ran, so the copies are then spaced only by
	 * labelGap.
	 */
	public int lastPosition = 0;
	public int labelGap = 0;
	public SettingsHelper settings = new SettingsHelper();
	
	public class BplCOptionalCommands implements OptionalCommands
	{
	}
	public class BplCGraphics implements LabelGraphics
	{
		public void sendHeader(int labelType, int labelHeight, int labelWidth, int gapHeight, int gapOffset) throws IOException, InterruptedException
		{
			connection.writeString(String.format("! %d %d %d %d %d\r\n", labelType, labelHeight, labelWidth, gapHeight, gapOffset));
		}	
		@Override
		public void setLabelSize(int width, int height) throws IOException, InterruptedException
		{					
			// The page is wide enough for every copy plus the gaps between them. With copies 3,
			// width 400 and labelGap 16 this gives 2*16 + 3*400 = 1232 dots.
			int true_width = ((copies - 1)* labelGap  + copies * width);
			sendHeader(0, 200, 200, height, 1); 
			
			connection.writeString(String.format("IN-DOTS\r\nPW %d\r\n", true_width));
			connection.writeString(String.format("PH %d\r\n", height));   
         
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
			// A 100-pixel-wide image rounds up to 128 bits, so data_width is 16 bytes and data_len
			// is 16 times the height.
			int data_len = data_width * image_height;	
			byte[] data  = new byte[data_len];
			Arrays.fill(data, (byte) 0x0);
			
			int send_len = 2*data_len;
			byte[] send  = new byte[send_len];
			
			byte[] hex_array = new byte[] {
                '0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F' 
                };
			
			BitmapEncoder encoder = new BitmapEncoder();
		    int ret = encoder.encode(bitmap, data);
		    
		    if(ret < 0){
		    	throw new IllegalArgumentException();
		    }
			
			for(int i = 0; i < data_len; i++){
				data[i] = (byte) ((0x00 ^ 0xFF) ^ data[i]);
			}
		    
			//批量清除宽度联尾数据
			byte mask[] = new byte[]{ 0x7F, (byte)0xBF, (byte)0xDF, (byte)0xEF,
                (byte)0xF7, (byte)0xFB, (byte)0xFD, (byte)0xFE };
			
			// The padding bits past image_width are cleared after the inversion, so padding always
			// ends as 0. mask[w & 7] has a zero only at bit 7 - (w % 8), so bits run from the most
			// significant bit down. For example, w = 100 clears bit 3 of byte 12 in its row.
			for(int h = 0; h < image_height; h ++){
				for(int w = image_width; w < data_width * 8; w ++){
					data[(h * data_width + w / 8)] &= mask[w & 7];
				}
			}
			
			//按行反转
			byte buf0[] = new byte[data_width];
			// Swaps row h with row image_height-1-h, which reverses the row order in place. buf0
			// holds one row during the swap, and with an odd height the middle row stays put.
			for (int h = 0; h < image_height/2; h++) 
			{
				System.arraycopy(data, (image_height - h - 1) * data_width, buf0, 0, data_width);
				System.arraycopy(data, h*data_width, data, (image_height-h-1)*data_width, data_width);
				System.arraycopy(buf0, 0, data, h*data_width, data_width);
			}
		
			for(int i = 0; i < data_len; i++){
				// Each byte becomes two uppercase hex digits, high nibble first, so 0x3C is sent
				// as '3','C'.
				int vechile_high = (0x0f & (data[i] >> 4));
				int vechile_low = (0x0f & data[i]);
				send[2*i]   = hex_array[vechile_high];			
				send[2*i+1] = hex_array[vechile_low];			
			}	
				
			// x accumulates across iterations, so copy k starts at the original x plus k*(labelGap
			// + lastPosition).
			for(int cur_copy = 0; cur_copy < copies; cur_copy ++){	
				if(cur_copy > 0){
					x += (labelGap + lastPosition);
				}

				connection.writeString(String.format("EG %d %d %d %d ", data_width, image_height, x, y));
				connection.writeBytes(send);
				connection.writeString("\r\n");
				Log.i("write", String.format("Data Length is %d", send_len));	
			}	
				
		}
	}
	
	public class BplCPrintMethod implements PrintMethodProvider
	{
		@Override
		public PrintMethod getPrintMethod() throws IOException, InterruptedException 
		{
			// The parsed hex reply is used directly as an index into PrintMethod.values(). A value
			// outside that range throws ArrayIndexOutOfBoundsException.
			String command = new String("~~WN00@eep,r,0D,0,1~");
			int method = sendCommand(command);
			return PrintMethod.values()[method];
		}
	}
	
	public class BplCOptionalFeatures implements OptionalFeatures 
	{
	}

	public class BplCSettings implements PrinterSettings
	{
		@Override
		public void setDarkness(int value) throws IOException, InterruptedException 
		{
			// Values of 30 and above send 200, and values of 0 and below send -99. Any other value
			// sends 10*value - 100, so 15 gives 50 and 29 gives 190.
			int darkValue = 0;
			//设置浓度
			if(value >= 30){
				darkValue = 200;
			}else if(value <= 0){
				darkValue = -99;
			}else{
				darkValue = 10*value - 100;
			}
			
			connection.writeString(String.format("! U1 TONE %d\r\n", darkValue)); 
		}

		@Override
		public void setDirection(PrinterDirection direction)	throws IOException, BarFunctionNoSupportException, InterruptedException 
		{
			String device_cmd = null;
			if(direction == PrinterDirection.Normal){
				device_cmd = new String("! U1 PRINT-ORIENT N\r\n");	
			}else{
				device_cmd = new String("! U1 PRINT-ORIENT I\r\n");			
			}
			
			connection.writeString(device_cmd);		
		}

		@Override
		public void setMediaMode(PaperMode mode) throws IOException, BarFunctionNoSupportException, InterruptedException	{
			String device_cmd = null;
			if(mode == PaperMode.WebSensing){
				device_cmd = new String("! U1 MN W 0\r\n");	
			}
			else if(mode == PaperMode.Continue){
				device_cmd = new String("! U1 MN N 0\r\n");	
			}
			else {
				device_cmd = new String("! U1 MN M 0\r\n");
			}
			
			connection.writeString(device_cmd);
		}
	}
	
	public class BplCControl implements PrintControl
	{		
		@Override
		public void printLabels(int numLabels, int orientation) throws IllegalArgumentException, IOException, InterruptedException
		{	
			if(orientation == 0){
				connection.writeString(new String("FORM\r\n"));
				connection.writeString(new String("PRINT90\r\n"));
			}
			else{
				connection.writeString(new String("FORM\r\n"));
				connection.writeString(new String("PRINT\r\n"));
			}
		}

		@Override
		public void calibrate() throws IOException, BarFunctionNoSupportException
		{
			throw new BarFunctionNoSupportException("Not Supported");	
		}

		@Override
		public void feedPaper() throws IllegalArgumentException, IOException, InterruptedException 
		{	
			throw new IOException("Not Supported");	
		}	
	}
	/**
	 * Writes the command plus CRLF, then reads one reply up to CRLF into a 1024-byte buffer. It
	 * takes four bytes at offset len - 6 when len is over 6 (with len 10, bytes 4 to 7), and
	 * otherwise the first four bytes. Those bytes are parsed as hexadecimal. A length of 0 or less
	 * throws IllegalArgumentException, and non-hex characters make Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int sendCommand(String command) throws IOException, InterruptedException
	{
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
		}
		else
			throw new IllegalArgumentException();
	}
	
	public static BplCPrinter create(PrinterConnection connection)
	{
		return new BplCPrinter(connection);
	}
	
	public BplCPrinter(PrinterConnection connection)
	{
		this.connection = connection;

	}
	
	@Override 
	public String toString()
	{
		return new String("BPLC");
	}
}
