package com.dh.log.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends log lines to dh_log.txt in a given folder.
 */
public class FileUtils {
    public static final String FILE_NAME = "dh_log.txt";

    // Writes "[type] text" as one line; text already carries the time and line. The folder is
    // created when missing; a write error is only printed.
    public static synchronized void writeLog(String dir, String text, String line, char type) {
        File folder = new File(dir);
        // The mkdirs result is ignored. A folder that cannot be made shows up as the IOException
        // from opening the file.
        folder.mkdirs();
        try {
            // The file is opened in append mode and closed per line. synchronized keeps lines from
            // interleaving within this process.
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, FILE_NAME), true), "UTF-8");
            try {
                writer.write("[" + type + "] " + text + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
