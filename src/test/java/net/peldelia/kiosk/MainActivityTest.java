package net.peldelia.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearPrinters() {
        System.clearProperty("printerx.printers");
    }

    /** Presses the button with the given label and returns what the status line then shows. */
    static String press(Activity activity, String label) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView status = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        for (int i = 0; i < layout.getChildCount() - 1; i++) {
            TextView button = (TextView) layout.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        return status.getText().toString();
    }

    private static String press(String label) {
        return press(Robolectric.buildActivity(MainActivity.class).setup().get(), label);
    }

    private static void setPrinters(File... files) {
        StringBuilder paths = new StringBuilder();
        for (File file : files) {
            paths.append(file.getPath()).append(File.pathSeparator);
        }
        System.setProperty("printerx.printers", paths.toString());
    }

    @Test
    public void diagnoseCountsEachPrinter() throws Exception {
        setPrinters(folder.newFile(), folder.newFile());
        assertEquals("找到打印机 2 台", press("检测打印机"));
    }

    @Test
    public void printSendsTheTestTicketOnce() throws Exception {
        File printer = folder.newFile();
        setPrinters(printer);
        int length = KioskPrinter.testTicket().length;
        assertEquals("已发送到打印机（" + length + " 字节）", press("打印测试页"));
        String sent = new String(Files.readAllBytes(printer.toPath()), StandardCharsets.ISO_8859_1);
        assertEquals(length, sent.length());
        assertTrue(sent.startsWith("\u001b@"));
        assertTrue(sent.endsWith("\u001dVB\u0000"));
        String url = "https://www.kiosk.example";
        assertTrue(sent.contains("\u001d(k" + (char) (url.length() + 3) + "\u00001P0" + url));
    }

    @Test
    public void failuresShowOnTheStatusLine() throws Exception {
        String noService = "这台机器上没有商米打印服务（不是商米设备，或者系统的打印服务没装）";
        assertEquals(noService, press("检测打印机"));
        assertEquals(noService, press("打印测试页"));
        System.setProperty("printerx.printers", "");
        assertEquals("找到打印机 0 台", press("检测打印机"));
        assertEquals("没找到本机打印机", press("打印测试页"));
        setPrinters(folder.getRoot());
        assertTrue(press("打印测试页").startsWith("打印失败："));
    }
}
