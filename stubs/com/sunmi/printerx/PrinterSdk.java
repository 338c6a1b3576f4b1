/*
 * Stand-in for the vendor's printer SDK (com.sunmi.printerx), which no registry here serves, and for
 * the print service of the vendor's device that it talks to. Its printers are files on this machine,
 * named by the system property printerx.printers as paths separated by File.pathSeparator; with the
 * property unset there is no print service. sendEscCommand appends the bytes to its printer's file.
 */
package com.sunmi.printerx;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();

    private PrinterSdk() {
    }

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) {
        String paths = System.getProperty("printerx.printers");
        if (paths == null) {
            throw new IllegalStateException("Not found print service");
        }
        List<Printer> printers = new ArrayList<>();
        for (String path : paths.split(Pattern.quote(File.pathSeparator))) {
            if (!path.isEmpty()) {
                printers.add(new Printer(new File(path)));
            }
        }
        listen.onDefPrinter(printers.isEmpty() ? null : printers.get(0));
        listen.onPrinters(printers);
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static final class Printer {
        private final CommandApi commandApi;

        Printer(File file) {
            commandApi = new CommandApi(file);
        }

        public CommandApi commandApi() {
            return commandApi;
        }
    }

    public static final class CommandApi {
        private final File file;

        CommandApi(File file) {
            this.file = file;
        }

        public void sendEscCommand(byte[] data) {
            try (FileOutputStream output = new FileOutputStream(file, true)) {
                output.write(data);
            } catch (IOException e) {
                throw new UncheckedIOException(e.getMessage(), e);
            }
        }
    }
}
