/*
 * Stand-in for the toolkit's IniFile (the licensed toolkit replaces stubs/toolkit):
 * a plain INI reader, "[section]" headers and "key=value" lines.
 */
package com.entrust.toolkit.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class IniFile {
    private final Map<String, String> i_values = new HashMap<>();

    public IniFile(String strPath) throws IOException {
        String strSection = "";
        for (String strLine : Files.readAllLines(Paths.get(strPath))) {
            String strTrimmed = strLine.trim();
            if (strTrimmed.startsWith("[") && strTrimmed.endsWith("]")) {
                strSection = strTrimmed.substring(1, strTrimmed.length() - 1).trim();
            } else if (strTrimmed.indexOf('=') > 0 && !strTrimmed.startsWith(";")) {
                int iEquals = strTrimmed.indexOf('=');
                i_values.put(strSection.toLowerCase() + "\n" + strTrimmed.substring(0, iEquals).trim().toLowerCase(),
                        strTrimmed.substring(iEquals + 1).trim());
            }
        }
    }

    public String getString(String strSection, String strKey) {
        return i_values.get(strSection.toLowerCase() + "\n" + strKey.toLowerCase());
    }
}
