package telrerix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataFile {

    public byte[][] records;

    /** Constructor. Reads a file from /telrerix/dat/ into memory. A binary file is kept as a
     * single record; otherwise the data is split into records at each byte 101. */
    public DataFile(String file, boolean binary) {

        String filename = "/telrerix/dat/" + file;
        InputStream stream = null;

        try {
            stream = getClass().getResourceAsStream(filename);
        } catch (RuntimeException e) {
        }

        try {
            // Files longer than 2400 bytes are cut at 2400.
            byte[] bb = new byte[2400];
            DataInputStream is = new DataInputStream(stream);
            int c = 0;
            int nread = 0;
            do {
                nread = is.read(bb, c, (bb.length - c));
                // c counts the bytes read; the -1 at end of stream is not added.
                if (nread > 0) c += nread;
            } while (nread != -1 && c < bb.length);
            is.close();

            nread = c;

            if (!binary) {
                // At most 59 text records. One more throws, and the exception is dropped, keeping
                // those already parsed.
                records = new byte[59][];
                try {
                    parseRecords(bb, nread);
                } catch (RuntimeException rte) {}

            } else {
                records = new byte[1][nread];
                for (int b = 0; b < nread; b++) {
                    records[0][b] = bb[b];
                }
            }

        } catch (IOException ioex) {}

    }

    public final void parseRecords(byte[] bb, int l) {
        int startChar = 0,
                endChar = 0,
                thisRecord = 0;
        do {
            // Byte 101 ends a record and is not kept in it.
            if (bb[endChar] == 101) {
                int length = endChar - startChar;
                byte[] record = new byte[length];
                for (int j = 0; j < length; j++) {
                    record[j] = bb[j + startChar];
                }
                records[thisRecord] = record;
                thisRecord++;
                endChar++;
                startChar = endChar;
                // An empty record, two 101 in a row, ends the file.
                if (bb[endChar] == 101) {
                    endChar = bb.length;
                }
            } else {
                endChar++;
            }
        } while (endChar < l);
    }

    public final byte[] getRecord(short id) {
        byte[] r = {
            0, 0, 0
        };
        try {
            // An id past the array yields {0,0,0}. An id within it that was never filled yields
            // null.
            r = records[id];
        } catch (RuntimeException e) {}
        return r;
    }
}
