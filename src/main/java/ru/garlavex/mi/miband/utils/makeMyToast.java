/*
 * Appends a message to a text log in external storage, then shows it as a long toast through a
 * static Handler. The file is rewritten whole each time: the old lines are read, then written back
 * followed by the message. Any failure is logged and swallowed, so the toast still appears.
 */
package ru.garlavex.mi.miband.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class makeMyToast {
    /**
     * Created at class load, bound to the looper of the thread that loads the class; that thread
     * must have a looper, for example the main thread.
     */
    public static Handler h = new Handler();

    public static void make(final Context context, final String msg){
        try {
            /*Construct the filepath*/
            File exPath = Environment.getExternalStorageDirectory();
            File logFile = new File(exPath + "/", "MiBand_log.txt");
            /*Read the existing log, if any*/
            String old_log = "";
            if(logFile.exists()){
                try (FileReader fRd = new FileReader(logFile)) {
                    BufferedReader reader = new BufferedReader(fRd);

                    StringBuffer buffer = new StringBuffer();
                    String str;

                    while ((str = reader.readLine()) != null) {
                        // Every old line gets "\n" back, so messages end up on separate lines:
                        // after "a" the file is "a"; the next call reads "a\n" and writes "a\nb".
                        buffer.append(str + "\n");
                    }

                    old_log = buffer.toString();

                } catch (Throwable t) { Log.i("TRABLA 1", t.toString()); throw t; }
            }

            try (FileWriter fWr = new FileWriter(logFile)) {
                fWr.write(old_log + msg);
                fWr.flush();
            }

        }catch(Throwable t){    Log.i("TRABLA 2", t.toString());    }

        h.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });

    }
}
