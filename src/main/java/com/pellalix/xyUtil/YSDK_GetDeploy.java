/*
 * Singleton that loads key=value lines from an assets file into one Properties table and answers
 * lookups from it. IniReaderHasSection opens the asset, read feeds each line to parseLine, and
 * getValue queries the result. Section headers have no '=' and are skipped, so keys from all
 * sections share one table and later lines overwrite earlier ones, also across repeated loads.
 */
package com.pellalix.xyUtil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class YSDK_GetDeploy {

    private static YSDK_GetDeploy s_instance = new YSDK_GetDeploy();
    public static YSDK_GetDeploy getInstance() {
        return s_instance;
    }

    private transient Properties properties = new Properties();

    /**
    * 读assets中的.ini文件 可带[]标签
    */
    public void IniReaderHasSection(Context context, String path) {
        try {
            do {
                // Any failure, such as a missing asset, is only printed; keys parsed before it
                // stay loaded.
                InputStream iniFileStream = context.getResources().getAssets().open(path);
                BufferedReader iniFileReader = new BufferedReader(new InputStreamReader(iniFileStream));
                read(iniFileReader);
                iniFileReader.close();
            }while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getValue(String key) {
        do {
            // Null and empty keys give null, as does a key never loaded.
            if (key == null || key.equals("")) {
                break;
            }
            return properties.getProperty(key);
        }while (false);
        return null;
    }

    /**
     * Reads all lines from the input
     *
     * @throws IOException
     */
    public void read(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            parseLine(line);
        }
    }

    /**
     * Parses one line from the typical ini-file
     */
    public void parseLine(final String line) {
        // Only the whole line is trimmed, and it splits at the first '=': "a = b=c" stores key "a
        // " with value " b=c".
        final String parsedLine = line.trim();
        if (parsedLine.matches(".*=.*")) {
            final int index = parsedLine.indexOf('=');
            final String key = parsedLine.substring(0, index);
            final String value = parsedLine.substring(index + 1);
            if (properties == null) return;
            properties.setProperty(key, value);
        }
    }
}
