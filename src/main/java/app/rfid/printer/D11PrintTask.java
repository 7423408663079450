/*
 * Prints one page at a time over a stream pair and counts pages from the progress frames the
 * device sends back. printPage starts the job when printState is 0. While it is 1, it sends page
 * start, height, settings, data and end page under progressLock, then polls for progress replies,
 * decrementing pagePrintTask's remaining count and notifying status for each reported page.
 * pauseWaitPage and cancelJob take the same lock, so they run between polls: pause drains
 * outstanding replies and ends the job, while cancel sends cancel and end commands and waits for
 * both acknowledgements. printState is shared by all paths: errors set 4, pause sets 2, cancel
 * sets 3. pageCursor holds the last reported page and pauseMark the page at which pause was
 * requested.
 */
package app.rfid.printer;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PrintTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.PrintLog;
import app.logging.HexByteUtils;
import app.logging.RowLayout;
import callback.PrintCallback;
import printer.constants.PrinterConstants;
import heartbeat.FeatureSwitch;
import printer.protocol.DataSend;
import printer.protocol.PaperSizeTable;
import printer.protocol.PrinterParser;
import printer.protocol.SimpleCommandFrames;

public class D11PrintTask extends PrintTask {
	
	public static volatile D11PrintTask instance;
	
	public int pageCount;
	public int pageIndex2;
	public List<Bitmap> bitmaps;
	
	/**
	 * Monitor shared by printPage, pauseWaitPage and cancelJob. The 10 ms waits on it release it
	 * briefly, so another thread can enter between two progress polls.
	 */
	public final Object progressLock;
	
	public D11PrintTask() {
		pageCount = 0;
		pageIndex2 = 0;
		bitmaps = new ArrayList<Bitmap>();
		
		progressLock = new Object();
	}

    public static D11PrintTask getInstance() {
        if (instance == null) {
            synchronized (D11PrintTask.class) {
                if (instance == null) {
                    instance = new D11PrintTask();
                }
            }
        }

        return instance;
    }
    
	/**
	 * True only when the status check returns 0; any other return value counts as not ready.
	 */
	public boolean isDeviceReady() {
        return DataSend.checkStatus(outputStream, inputStream) == 0;
    }
    
    /**
     * Reads a page number from a raw reply. It finds the progress header and takes the two bytes
     * at offsets 4 and 5 as a big-endian unsigned count, and returns -1 when there is no header or
     * the frame is too short.
     */
    public int checkPrintQuantity(byte[] data) {
    	PrintLog.info("D11PrintTask", "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + HexByteUtils.bytesToHexDebugString(data));
    	
    	int pages = -1;

        int length = data.length;
        int indexPrint = indexOfBytes(data, PrinterConstants.PAGE_PROGRESS_HEADER, 0, data.length);

        // Both count bytes must lie inside the array. For example, bytes 0x01 and 0x02 give 256 *
        // 1 + 2 = 258.
        if ((indexPrint != -1) && ((indexPrint + 5) < data.length)) {
        	pages = 256 * HexByteUtils.toUnsignedInt(data[indexPrint + 4]) + HexByteUtils.toUnsignedInt(data[indexPrint + 5]);
        }
        
        PrintLog.info("D11PrintTask", "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + pages);
        
        return pages;
    }

    /**
     * Runs in two phases. It first sends cancel up to twice and looks for the cancel
     * acknowledgement. It then sends the end instruction and polls for its acknowledgement.
     * Progress frames that arrive in either phase are still counted. It returns true only when the
     * end acknowledgement is seen.
     */
    public boolean endPrintWaitPage(OutputStream os, InputStream is) throws InterruptedException {
    	PrintLog.debug("D11PrintTask", "endPrintWaitPage", "begin");
        byte[] arr;
		boolean acknowledged = false;
        // Two cancel attempts at most; the loop stops early on an acknowledgement with bytes 85,
        // 85, -48 and a 1 at offset 4.
        for (int i = 0; i < 2; i++) {
            arr = DataSend.printCancelSend(os, is);
            if (arr != null) {
                int progressIndex = indexOfBytes(arr, PrinterConstants.PAGE_PROGRESS_HEADER, 0, arr.length);
                // A progress frame starts with bytes 85, 85, -32. Each one marks a finished page,
                // so the page is counted before the cancel reply is checked.
                if (progressIndex != -1 && arr[progressIndex] == 85 && arr[progressIndex + 1] == 85) {
                    if (arr[progressIndex + 2] == -32) {
                        pagePrintTask.decrementRemain();
                        PrintLog.debug("D11PrintTask", "endPrintWaitPage", "onProgress:" + pagePrintTask.getPrinted());
                		notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                    }
                }
                int replyIndex = indexOfBytes(arr, PrinterConstants.CANCEL_RESPONSE_HEADER, 0, arr.length);
                if (replyIndex != -1) {
                    // A reply too short for the bytes read here makes the catch drop it, so it
                    // counts as no acknowledgement.
                    try {
                        if (arr[replyIndex] == 85 && arr[replyIndex + 1] == 85) {
                            if (arr[replyIndex + 2] == -48 && arr[replyIndex + 3 + 1] == 1) {
                            	acknowledged = true;
                            	break;
                            }
                        }
                    } catch (Exception e) {
                    }


                }

            }
        }
        // A missing cancel acknowledgement is only logged; the end phase still runs.
        if (!acknowledged) {
        	PrintLog.debug("D11PrintTask", "endPrintWaitPage", "取消失败:");
        }
        
        acknowledged = false;
        
        // Up to 100 rounds with a 100 ms sleep each, so at least about 10 s pass before giving up.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100L);
            arr = DataSend.sendEndInstructionWait(os, is);
            if (arr != null) {
                int progressIndex = indexOfBytes(arr, PrinterConstants.PAGE_PROGRESS_HEADER, 0, arr.length);
                if (progressIndex != -1 && arr[progressIndex] == 85 && arr[progressIndex + 1] == 85) {
                    if (arr[progressIndex + 2] == -32) {
                        pagePrintTask.decrementRemain();
                        PrintLog.debug("D11PrintTask", "endPrintWaitPage", "onProgress:" + pagePrintTask.getPrinted());
                		notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                    }
                }
                int replyIndex = indexOfBytes(arr, PrinterConstants.END_JOB_RESPONSE_HEADER, 0, arr.length);
                if (replyIndex != -1 && replyIndex + 4 < arr.length) {
                    if (arr[replyIndex] == 85 && arr[replyIndex + 1] == 85) {
                        if (arr[replyIndex + 2] == -12 && arr[replyIndex + 3 + 1] == 1) {
                        	acknowledged = true;
                        	break;
                        }
                    }
                }
            }
        }
        // On timeout the error 5632 is reported, unless printState is already 4 and an error has
        // already been raised.
        if (!acknowledged) {
        	PrintLog.debug("D11PrintTask", "endPrintWaitPage", "end");
        	if (printState.get() != 4) {
        		callback.notifyError(5632, printState.get());
        	}
        	return false;
        } else {
        	PrintLog.debug("D11PrintTask", "endPrintWaitPage", "end");
        	return true;
        }
    }

	/**
	 * Same version rule as the compat task: text is parsed as a decimal, and below 3.0 nothing is
	 * sent and 0 is returned.
	 */
	public int sendFixedCommandIfSupported(String s, OutputStream os, InputStream is, PrintCallback callback) {
        if (Double.parseDouble(s) >= 3.0) {
            return DataSend.sendFixedCommand(os, is, callback);
        } else {
        	return 0;
        }
    }
    
    /**
     * Reads whatever bytes are available right now, which may be none; an empty read gives -1 from
     * checkPrintQuantity.
     */
    public final int readPrintQuantity(InputStream is) {
    	byte[] response;

        try {
            response = new byte[is.available()];
            DataSend.readAvailable(is, response);
            // If a reply contains a set-mode frame for any value 1 to 8, that becomes error code
            // value << 8 (for example, 5 gives 1280) and printState goes to 4.
            for (int i = 1; i <= 8; i++) {
                byte[] modeFrame = SimpleCommandFrames.buildSetModeFrame(i);
                if (PrinterParser.containsSequence(response, modeFrame)) {
                    PrinterConstants.hasError = true;
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }
            return checkPrintQuantity(response);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }
    
    /**
     * Maps the fixed-command result to exceptions: -3 is thrown as is, -1 becomes 5632, and any
     * other value is accepted.
     */
    public void checkPrintResult() {
        int result = sendFixedCommandIfSupported(deviceAddress, outputStream, inputStream, callback);

        if (result == -3) {
            throw new JCPrinter.PrinterException(result);
        }
        else if (result == -1) {
            throw new JCPrinter.PrinterException(5632);
        }
    }
    
 	  /**
 	   * Drains progress replies that are still due after printing stops. It counts each positive
 	   * page number and stops at the first poll that yields none, or once pagePrintTask is
 	   * complete or null.
 	   */
 	  public final void waitLastProgressResponse() {
 		 PrintLog.debug("D11PrintTask", "waitLastProgressResponse", "begin");
         while (pagePrintTask != null && !pagePrintTask.isComplete()) {
             synchronized (progressLock) {
                 int pageIndex = pollPrintQuantity(inputStream);
                 if (pageIndex > 0) {
                     pagePrintTask.decrementRemain();
                     PrintLog.debug("D11PrintTask", "waitLastProgressResponse", "onProgress:" + pagePrintTask.getPrinted());
             		notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                 } else {
                     break;
                 }
                 try {
                     progressLock.wait(10);
                 } catch (InterruptedException e) {
                     Thread.currentThread().interrupt();
                 }
             }
         }
         PrintLog.debug("D11PrintTask", "waitLastProgressResponse", "end");
 	 }
     
     /**
      * Blocks until the stream has bytes or printState reaches 4, then parses them like
      * readPrintQuantity. If the wait ends because of state 4 with nothing buffered, the result is
      * -1.
      */
     public int waitAndCheckPrintQuantity(InputStream is) {
    	 try {
             waitForStreamData(is, 0, 0);
         } catch (IOException e) {
             throw new JCPrinter.PrinterException(5632);
         }
         byte[] result;
         try {
             result = new byte[is.available()];
             DataSend.readAvailable(is, result);
             for (int i = 1; i <= 8; i++) {
                 byte[] modeFrame = SimpleCommandFrames.buildSetModeFrame(i);
                 if (PrinterParser.containsSequence(result, modeFrame)) {
                     PrinterConstants.hasError = true;
                     printState.set(4);
                     throw new JCPrinter.PrinterException(i << 8);
                 }
             }
             return checkPrintQuantity(result);
         } catch (IOException e) {
             throw new JCPrinter.PrinterException(5632);
         }
     }
     
     public int pollPrintQuantity(InputStream is) {
         try {
             return waitPrintQuantityResponse(is, 0, 0);
         } catch (IOException e) {
             throw new JCPrinter.PrinterException(5632);
         }
     }
     
     /**
      * counter and inputBytesAvailable are starting values; callers pass 0, 0. It polls every 10
      * ms and throws 5644 after more than 1000 polls, roughly 10 s. An interrupt only ends that
      * single sleep.
      */
     public final void waitForStreamData(InputStream is, int counter, int inputBytesAvailable) throws IOException {
         while (inputBytesAvailable == 0 && printState.get() != 4) {
             inputBytesAvailable = is.available();
             if (++counter > 1_000) {
                 throw new JCPrinter.PrinterException(5644);
             } else {
                 // Wait some time and check again.
                 try {
                     Thread.sleep(10);
                 } catch (InterruptedException e) {
                 }
             }
         }
     };
    
    /**
     * Polls every 100 ms, up to 100 times, parsing whatever has arrived. An unparsable read resets
     * inputBytesAvailable to 0, so the loop ends only by returning, by throwing or by printState
     * reaching 4. A parsed value, even 0, is stored in pageCursor and returned; callers count only
     * values above 0.
     */
    public final int waitPrintQuantityResponse(InputStream is, int counter, int inputBytesAvailable) throws IOException {
    	PrintLog.debug("D11PrintTask", "waitPrintQuantityResponse", "begin");
        cycleLoop: while (inputBytesAvailable == 0 && printState.get() != 4) {
        	PrintLog.debug("D11PrintTask", "waitPrintQuantityResponse", "currentPage:" + pageCursor + "  pausePage:" + pauseMark);
        	// Stops once progress has passed the page recorded at pause: with pauseMark 2, a
        	// pageCursor of 3 returns -1. Right after a pause the two are equal, so polling goes
        	// on.
        	if(pageCursor > 0 && pageCursor > pauseMark){
        		return -1;
        	}
            inputBytesAvailable = is.available();//获取流中有效的字节数
            if (++counter > 100) {
                throw new JCPrinter.PrinterException(5644);
            } else {
                // Wait some time and check again.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new JCPrinter.PrinterException(5632);
                }
                // The available() value read above is not used for the decision; the outcome
                // depends only on whether a page number can be parsed.
                int printingPageQuantity = readPrintQuantity(is);
                if (printingPageQuantity < 0) {
                    inputBytesAvailable = 0;
                    continue cycleLoop;
                }
                pageCursor = printingPageQuantity;
                PrintLog.debug("D11PrintTask", "waitPrintQuantityResponse", "end");
                return printingPageQuantity;
            }
        }
        PrintLog.debug("D11PrintTask", "waitPrintQuantityResponse", "end");
        return -1;
    }

      //等待打印反馈页码
 	 public final void waitProgressResponse() {
 		PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "begin");
         // Keeps polling while the job is printing (state 1) and pages remain. A non-positive
         // reply does not end the loop; only a state change, completion or the 5644 timeout in
         // waitForStreamData does.
         while (pagePrintTask != null && !pagePrintTask.isComplete() && printState.get() == 1) {
             synchronized (progressLock) {
                 int newOrCallbackQuantity = waitAndCheckPrintQuantity(inputStream);
                 if (newOrCallbackQuantity > 0) {
                 	pageCursor = newOrCallbackQuantity;
                    pagePrintTask.decrementRemain();
                    PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "onProgress:" + pagePrintTask.getPrinted());
            		notifyStatus(pagePrintTask.getPageIndex(), pagePrintTask.getPrinted());
                 }
                 try {
                     // The wait releases progressLock for up to 10 ms, which is the window in
                     // which pauseWaitPage or cancelJob on another thread can take the lock.
                     progressLock.wait(10);
                 } catch (InterruptedException e) {
                     Thread.currentThread().interrupt();
                 }
             }
         }
         PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "end");
 	 }

		@Override
		public void pauseWaitPage(InputStream is, OutputStream os) {
			PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "begin");
			// When already in the error state, the job is just switched to paused and the
			// heartbeat switch is turned back on; nothing is sent to the device.
			if(printState.get() == 4){
				printState.set(2);
				FeatureSwitch.getInstance().setEnabled(true);
        		callback.notifyPause(true);
			}else{
				// Records the current page before the duplicate check, so a repeated pause still
				// refreshes pauseMark.
				pauseMark = pageCursor;
				if(printState.get() == 2){
					return;
				}
				printState.set(2);
				synchronized (progressLock) {
					try{
						waitLastProgressResponse();
						DataSend.checkStatus(os, is);
					}catch(JCPrinter.PrinterException jcex){
						PrintLog.info("D11PrintTask", "pause", "cancel jcex:"+jcex.errorCode);
						if(jcex.errorCode == 1280){
							handleException(jcex);
						}
					}catch(Exception e){
						PrintLog.info("D11PrintTask", "pause", "cancel 异常");
					}
					// Set to 2 again before sendEndJob, so any state change made during the drain
					// or its exception handling is overridden.
					printState.set(2);
					try{
						sendEndJob();
					}catch(Exception ex){
						PrintLog.info("D11PrintTask", "pause", "sendEndJob 异常");
					}
					callback.notifyPause(true);
					FeatureSwitch.getInstance().setEnabled(true);
				}
			}
			PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "end");
		}

		@Override
		public boolean endJob(OutputStream os, InputStream is, PrintCallback cb) {
			// Page numbering restarts at 1 before the parent's end-of-job handling.
			printSequence = 1;
			return super.endJob(os, is, cb);
		}

		@Override
		public boolean cancelJob(OutputStream os, InputStream is, PrintCallback cb) {
			PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "begin");
			try{
				synchronized (progressLock) {
                    // State 3 ends the polling loop in waitProgressResponse, because that loop
                    // requires state 1. Taking progressLock waits for any page currently being
                    // sent.
                    printState.set(3);
                    DataSend.running = true;
                    boolean ended = false;
                    try{
                    	ended = endPrintWaitPage(os, is);
                    }catch(Exception ex){
                    	PrintLog.debug("D11PrintTask", "cancelJob", "取消任务结束和等待页码抛出异常Constant.ErrorCode.COMMUNICATION_EXCEPTION");
                    	throw new JCPrinter.PrinterException(5632);
                    }
                    pauseMark = 0;
                    pageCursor = 0;
					return ended;
				}
			}finally{
				// Runs on success and failure alike: it clears the seen codes that printPage set,
				// drops the page task, re-enables the heartbeat switch and zeroes both page
				// markers.
				PaperSizeTable.setSeenCodes(new byte[0]);
				pagePrintTask = null;
				FeatureSwitch.getInstance().setEnabled(true);
				
				pauseMark = 0;
		        pageCursor = 0;
				
		        PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "end");
			}
		}

		@Override
		public int indexOfBytes(byte[] ary, byte[] subAry, int start, int end) {
			// Naive search for subAry within [start, end), with end clamped to ary.length. A match
			// must fit wholly before end. For example, {1,2,3,2,3} with {2,3} gives 1. Null or
			// empty input gives -1.
			if (ary != null && subAry != null && ary.length != 0 && subAry.length != 0) {
	            if (end > ary.length) {
	                end = ary.length;
	            }
	            for (int i = start; i < end; i++) {
	                if (ary[i] == subAry[0] && subAry.length + i <= end) {
	                    int k = 1;
	                    while (k < subAry.length) {
	                        if (ary[i + k] != subAry[k]) {
	                            break;
	                        }
	                        k++;
	                    }
	                    if (k == subAry.length) {
	                        return i;
	                    }
	                }
	            }
	        }
	        return -1;
		}

		@Override
		public int[] buildMarginSizes(int paperSize, int sizeType, double paperWidth, double paperHeight) {
			// Width and height are truncated to int. A positive padding fills the second and
			// fourth entries, and zero or negative padding gives all zeros.
			int margin = RowLayout.computeRowPadding(sizeType, (int) paperWidth, (int) paperHeight, RowLayout.ROW_FULL, getPrintDensity());

	        if (margin > 0) {
	            return new int[]{0, margin, 0, margin};
	        } else {
	        	return new int[]{0, 0, 0, 0};
	        }
		}

	@Override
    public void printPage() {
		PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "begin");
    	try{
    		FeatureSwitch.getInstance().setEnabled(false);//禁用心跳查询
    		
    		// Set for the duration of the page and cleared to an empty array again by cancelJob.
    		PaperSizeTable.setSeenCodes(new byte[]{10});
    		
    		// Only a fresh job (state 0) is started here; an ongoing job goes straight to page
    		// sending.
    		if(printState.get() == 0){
    			startJob();
    		}
    		
    		// The whole page send and the progress wait run under one lock, so pause and cancel
    		// can only step in during the 10 ms waits.
    		if (printState.get() == 1) {
             synchronized (progressLock) {
             	checkPrintResult();
            	sendPageStart();
 	            sendPageHeight(pageData);
 	            sendPrintSettings(pagePrintTask.remain);
 	            sendPageData(pageData);
 	            sendEndPage();
                 waitProgressResponse();
                 // After a pause or cancel, one more short wait gives the other thread time to
                 // finish with the lock.
                 if (printState.get() == 2 || printState.get() == 3) {
 	    			try {
 	    				progressLock.wait(10);
 	    			} catch (Exception e) {}
 	    		}
             }
			}
    	} catch (JCPrinter.PrinterException jcex) {
    		// Any printer exception during the page puts the job into the error state before it is
    		// handled.
    		printState.set(4);
    		handleException(jcex);
    	} finally {
    		synchronized (progressLock) {
				// Wakes any thread waiting on progressLock once the page attempt is over, whatever
				// its outcome.
				progressLock.notifyAll();
            }
			PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "end");
    	}
    }
    
    
    @Override
    public void sendPageStart() {
        // Any non-zero result from the page-start exchange puts the job in the error state and
        // raises 5637.
        if (DataSend.sendRetryWithCount(outputStream, inputStream, 0x10, callback) != 0) {
        	printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        } else {
        	PrintLog.info("D11PrintTask", "sendPageStart", "页开始成功");
        }
    }
    
    @Override
    public float getScale() {
    	return 8.0F;
    };
    
    /**
     * Does nothing here; the remaining count reaches the device through
     * sendPrintSettings(pagePrintTask.remain) in printPage.
     */
    @Override
    public void setTotalCopies(int totalCopies) {};
    
    @Override
	public int getPrintDensity() {
        return 96;
    }
}
