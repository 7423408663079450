/*
 * Runs one heartbeat session on its own thread for a Transport and calls listener.onDisconnect
 * when the link is judged lost. run chooses a loop once. Firmware 3 or above, and any printer type
 * other than 256, 257, 258, 260 and 262, sends heartbeatCommand about every two seconds and
 * dispatches the reply frames by their type byte. Those five types on older firmware poll the
 * device status instead. Both loops run only while connected is true, and the constructor leaves
 * it false, so setConnected(true) must come before start or run ends at once. Both loops pause
 * while FeatureSwitch is off, and they share errorCount to count replies with no usable answer.
 */
package heartbeat;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import app.config.PrintLog;
import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import printer.transport.Transport;

import java.io.IOException;
import java.util.Arrays;

public class HeartbeatThread extends Thread {
    public int printerType;
    public int firmwareVersion;
    public int channel;

    public ByteCallback listener;
    public Transport connection;
    public byte[] heartbeatCommand;
    /**
     * Volatile so that setConnected from another thread is seen by the running loop on its next
     * check.
     */
    public volatile boolean connected;

    // 连续无有效响应的次数，达到 5 次视为断开
    public int errorCount = 0;

    public HeartbeatThread(Transport connection, ByteCallback listener, byte[] heartbeatCommand, int printerType, int channel, int firmwareVersion) {
        this.listener = listener;
        this.connection = connection;
        this.heartbeatCommand = heartbeatCommand;
        this.printerType = printerType;
        this.channel = channel;
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public void run() {
        // The transport is checked only once. If it is not connected, the thread ends without
        // calling onDisconnect.
        if (connection.isConnected()) {
            sendHeartbeatSafely(listener);
        }
    }

    // 按固件版本和机型选择心跳方式
    public final void sendHeartbeatSafely(ByteCallback listener) {
        try {
            if (firmwareVersion >= 3) {
                /// ------------------------------------------------------------------------------------------------------start心跳循环---------------------------------------------------------------------------------------------------------------
                sendHeartbeatLoop(listener);
                /// ------------------------------------------------------------------------------------------------------end心跳循环---------------------------------------------------------------------------------------------------------------
            } else if (printerType == 256 || printerType == 260 || printerType == 262 || printerType == 257 || printerType == 258) {
                pollDeviceStatus();
            } else {
                /// ------------------------------------------------------------------------------------------------------start心跳循环---------------------------------------------------------------------------------------------------------------
                sendHeartbeatLoop(listener);
                /// ------------------------------------------------------------------------------------------------------end心跳循环---------------------------------------------------------------------------------------------------------------
            }
            // A loop that ends normally, including after setConnected(false), leaves here without
            // a further callback. Loops that detect a lost link call onDisconnect themselves
            // before they break.
            connected = false;
        } catch (IOException | InterruptedException e) {
            connected = false;
            PrintLog.info("HeartbeatThread", "sendHeartBeat", "回调onDisConnect");
            listener.onDisconnect();
        } catch (Exception e) {
            PrintLog.info("HeartbeatThread", "createHeartBeatSocket:", "exception:" + e.getMessage());
            connected = false;
            listener.onDisconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    // 轮询设备状态，连续无响应或异常时断开
    public final void pollDeviceStatus() throws InterruptedException {
        while (connected) {
            if (!FeatureSwitch.getInstance().isOn()) {
                continue;
            }
            if (!connection.isConnected()) {
                connected = false;
                PrintLog.info("HeartbeatThread", "sendHeartBeat", "回调onDisConnect");
                listener.onDisconnect();
                break;
            }

            try {
                // A reply with any nonzero byte resets errorCount. An all-zero reply counts as no
                // response.
                byte[] status = DataSend.queryDeviceStatus(connection.getOutputStream(), connection.getInputStream());
                boolean notEmpty = false;
                for (byte data : status) {
                    if (data != 0) {
                        notEmpty = true;
                        errorCount = 0;
                        break;
                    }
                }
                // The check comes before the increment. Five all-zero replies bring the count to
                // 5, and the sixth reply disconnects only if it is also all zero, so about 12
                // seconds of silence.
                if (errorCount == 5) {
                    connected = false;
                    PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for no response");
                    connection.close();
                    listener.onDisconnect();
                    break;
                }
                if (!notEmpty) {
                    errorCount++;
                }
            } catch (JCPrinter.PrinterException exception) {
                // With a null listener the exception is ignored and polling goes on.
                if (listener != null) {
                    connected = false;
                    PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for exception");
                    listener.onDisconnect();
                    break;
                }
            }

            Thread.sleep(2000);
        }
    }

    // 发送心跳指令并解析返回的帧
    public final void sendHeartbeatLoop(ByteCallback listener) throws IOException, InterruptedException {
        while (connected) {
            if (!FeatureSwitch.getInstance().isOn()) {
                Thread.sleep(2000);
                continue;
            }
            if (!connection.isConnected()) {
                connected = false;
                PrintLog.info("HeartbeatThread", "sendHeartBeat", "回调onDisConnect");
                listener.onDisconnect();
                break;
            }

            // A reply equal to 40 zero bytes is treated as empty, so the frame scan and the
            // nonzero check both skip it.
            byte[] emptyReply = new byte[40];
            byte[] readSocketBuffer = new byte[40];
            byte[] readDatas = DataSend.readOnce(connection.getOutputStream(),
                    connection.getInputStream(), readSocketBuffer, heartbeatCommand);

            int readLen = readDatas.length;
            if (Arrays.equals(readDatas, emptyReply)) {
                readLen = 0;
            }
            boolean isValid = false;
            // Byte i+3 holds a length L. A frame is tested only when i+L+6 < readLen. It matches
            // when bytes i and i+1 equal the command's first two bytes and bytes i+L+5 and i+L+6
            // equal its last two. For i = 0 and L = 4, bytes 9 and 10 are compared, so readLen
            // must be at least 11.
            for (int i = 0; i < readLen; i++) {
                if (i + 3 >= readLen) break;
                if (i + 3 + (readDatas[i + 3] & 0xFF) + 3 >= readLen)
                    break;
                if (heartbeatCommand[0] == readDatas[i]
                        && heartbeatCommand[1] == readDatas[i + 1]
                        && heartbeatCommand[heartbeatCommand.length - 1] == readDatas[i + 3 + readDatas[i + 3] + 3]
                        && heartbeatCommand[heartbeatCommand.length - 2] == readDatas[i + 3 + readDatas[i + 3] + 2]) {

                    errorCount = 0;
                    isValid = true;

                    // 按帧类型分发
                    if (readDatas[i + 2] == (byte) 0xdd) {
                        PrinterParser.dispatchFrame(printerType, i, readDatas, listener);
                    } else if (readDatas[i + 2] == (byte) 0xc4) {
                        if (PrinterConstants.printerState.pendingFlag != 0) {
                            PrinterConstants.printerState.pendingFlag = 0;
                        }
                    } else if (readDatas[i + 2] == (byte) 0xd9) {
                        PrinterParser.parseStatusFrame(readDatas, listener);
                    }
                }
            }
            // Nonzero data without a valid frame still counts as a sign of life: it resets the
            // count and adds an extra 2 second wait.
            if (!isValid) {
                if (!Arrays.equals(readDatas, emptyReply)) {
                    for (byte data : readDatas) {
                        if (data != 0) {
                            errorCount = 0;
                            Thread.sleep(2000);
                            break;
                        }
                    }
                }
                // The test comes before the increment, as in pollDeviceStatus. After five empty
                // reads the count is 5, and the sixth empty read closes the connection, reports
                // the disconnect and ends the loop after its sleep.
                if (errorCount == 5) {
                    connected = false;
                    PrintLog.info("HeartbeatThread", "sendHeartBeat", "SDK-功能测试-心跳断开");
                    connection.close();
                    this.listener.onDisconnect();
                }
                errorCount++;
            }
            Thread.sleep(2000);
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
