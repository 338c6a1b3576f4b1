/*
 * Builds raw printer command bytes and sends them to the device's printer through the PrinterSdk
 * listener API, reporting each outcome through a Callback as a success flag plus a message.
 * printEscPos and diagnose each start an asynchronous printer lookup. withPrinter hands the first
 * printer delivered by either listener method to a PrinterTask. testTicket and writeQrCode
 * assemble a self-test ticket whose bytes callers can pass to printEscPos.
 */
package net.peldelia.kiosk;

import android.content.Context;
import android.os.Build;

import com.sunmi.printerx.PrinterSdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

final class KioskPrinter {
    private KioskPrinter() {
    }

    static void printEscPos(final Context context, final byte[] data, final Callback callback) {
        withPrinter(context, callback, new PrinterTask() {
            @Override
            public void run(PrinterSdk.Printer printer) {
                printer.commandApi().sendEscCommand(data);
                // The success message is sent from inside the task, so an exception thrown by
                // sendEscCommand reaches the callback through runSafely instead.
                callback.onResult(true, "已发送到打印机（" + data.length + " 字节）");
            }
        });
    }

    static void diagnose(final Context context, final Callback callback) {
        try {
            PrinterSdk.getInstance().getPrinter(context, new PrinterSdk.PrinterListen() {
                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {
                    // A null list counts as zero printers, and success means at least one printer
                    // was reported.
                    int count = printers == null ? 0 : printers.size();
                    callback.onResult(count > 0, "找到打印机 " + count + " 台");
                }

                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    // onPrinters carries the count we need; nothing useful here.
                }
            });
        } catch (Throwable throwable) {
            // Exceptions thrown while starting the lookup become a failed result, with the message
            // built by describe, instead of propagating.
            callback.onResult(false, describe(throwable));
        }
    }

    static byte[] testTicket() {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String lines = "示例大屏打印测试\n"
                + "机型：" + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "系统：Android " + Build.VERSION.RELEASE + "\n"
                + "时间：" + timestamp + "\n"
                + "下面能扫出二维码，说明本机打印正常\n";
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        write(output, 0x1b, 0x40);
        // Text is encoded as GB18030 so the Chinese lines go out as multi-byte characters, while
        // the command bytes around it are written raw.
        write(output, lines.getBytes(Charset.forName("GB18030")));
        write(output, 0x1b, 0x61, 0x01);
        writeQrCode(output, "https://www.kiosk.example");
        write(output, "\n扫码打开示例官网\n\n\n".getBytes(Charset.forName("GB18030")));
        write(output, 0x1d, 0x56, 0x42, 0x00);
        return output.toByteArray();
    }

    private static void writeQrCode(ByteArrayOutputStream output, String value) {
        byte[] data = value.getBytes(Charset.forName("UTF-8"));
        int payloadLength = data.length + 3;

        write(output, 0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00);
        write(output, 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06);
        write(output, 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x31);
        // The length is split into a low byte and then a high byte, so a length of 300 is written
        // as 0x2C then 0x01.
        write(
                output,
                0x1d,
                0x28,
                0x6b,
                payloadLength & 0xff,
                (payloadLength >> 8) & 0xff,
                0x31,
                0x50,
                0x30
        );
        write(output, data);
        write(output, 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so each int argument becomes
     * exactly one byte.
     */
    private static void write(ByteArrayOutputStream output, int... bytes) {
        for (int value : bytes) {
            output.write(value);
        }
    }

    private static void write(ByteArrayOutputStream output, byte[] bytes) {
        output.write(bytes, 0, bytes.length);
    }

    private static String describe(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so the contains check cannot
        // throw.
        String message = String.valueOf(throwable.getMessage());
        if (message.contains("Not found print service")) {
            return "这台机器上没有商米打印服务（不是商米设备，或者系统的打印服务没装）";
        }
        return "打印服务连接失败：" + message;
    }

    private static void withPrinter(
            final Context context,
            final Callback callback,
            final PrinterTask task
    ) {
        // Both listener methods share this flag, so the task runs at most once, whichever callback
        // arrives first. An empty or null printer list still claims the flag, so a later default
        // printer is then ignored.
        final AtomicBoolean started = new AtomicBoolean(false);
        try {
            PrinterSdk.getInstance().getPrinter(context, new PrinterSdk.PrinterListen() {
                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {
                    if (!started.compareAndSet(false, true)) {
                        return;
                    }
                    if (printers == null || printers.isEmpty()) {
                        callback.onResult(false, "没找到本机打印机");
                        return;
                    }
                    runSafely(callback, task, printers.get(0));
                }

                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    // A null default printer does not claim the flag, which leaves onPrinters free
                    // to supply one.
                    if (printer != null && started.compareAndSet(false, true)) {
                        runSafely(callback, task, printer);
                    }
                }
            });
        } catch (Throwable throwable) {
            callback.onResult(false, describe(throwable));
        }
    }

    /**
     * Catching Throwable turns any failure in the task, checked or unchecked, into a failed result
     * instead of letting it escape from the listener.
     */
    private static void runSafely(Callback callback, PrinterTask task, PrinterSdk.Printer printer) {
        try {
            task.run(printer);
        } catch (Throwable throwable) {
            callback.onResult(false, "打印失败：" + throwable.getMessage());
        }
    }

    interface Callback {
        void onResult(boolean ok, String message);
    }

    /**
     * run may throw checked exceptions because runSafely catches everything it throws.
     */
    private interface PrinterTask {
        void run(PrinterSdk.Printer printer) throws Exception;
    }
}
