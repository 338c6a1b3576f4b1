/*
 * Builds, in code, a vertical screen of two buttons above a status line and wires both to
 * KioskPrinter. One button runs a printer check; the other sends the bytes of
 * KioskPrinter.testTicket() as ESC/POS data. Both report through a single shared callback whose
 * message replaces the status text.
 */
package net.peldelia.kiosk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous callback can capture it; each new message overwrites the previous
        // one.
        final TextView status = new TextView(this);
        // The printer SDK may answer from another thread, so each message is shown on the UI thread.
        final KioskPrinter.Callback callback = new KioskPrinter.Callback() {
            @Override
            public void onResult(boolean ok, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setText(message);
                    }
                });
            }
        };
        Button diagnose = new Button(this);
        diagnose.setText("检测打印机");
        diagnose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KioskPrinter.diagnose(MainActivity.this, callback);
            }
        });
        Button print = new Button(this);
        print.setText("打印测试页");
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KioskPrinter.printEscPos(MainActivity.this, KioskPrinter.testTicket(), callback);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(diagnose);
        layout.addView(print);
        // Must stay last: MainActivityTest.press reads the final child as the status line and
        // searches only the earlier children for buttons.
        layout.addView(status);
        setContentView(layout);
    }
}
