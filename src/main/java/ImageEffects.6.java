/*
 * Loads tables of packed strings into shared static state and decodes single entries on request,
 * either as one flat table (charOffsets and charData) or, when GameConfig.recordMode is set, as
 * separate tables kept per slot. readTable parses a stream into these arrays. getString decodes an
 * entry, and packStrings or packRecord can swap the raw bytes for decoded Strings. clearAll and
 * clearRecord empty the state. Because every method shares the same statics, calls must run in
 * order: clear, then read, then pack or reset the cache, then look up. The class also formats
 * dates, times and numbers by a style code, fills %sN placeholders, and saves byte arrays to
 * RecordStore, split across numbered stores when chunkSize is positive.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class ImageEffects extends GameCanvas implements Runnable
{
    /**
     * Used only by copyResource, which calls openResourceStream on it.
     */
    static ImageEffects instance;
    /**
     * Stream that appendStrings reads directly when it does not take the cacheStreams/escaped
     * readBlock path.
     */
    private static InputStream dataStream;
    /**
     * Running total of the sizes readTable reports for tables appendStrings reads from dataStream.
     */
    private static int bytesRead;
    static String encoding = "UTF-8";
    /**
     * Bytes of every flat-table string, stored back to back with no separators.
     */
    private static byte[] charData;
    /**
     * Has stringCount + 1 entries; entry 0 stays 0 and entry k + 1 is the end of string k, so
     * string k spans charOffsets[k] up to charOffsets[k + 1].
     */
    private static int[] charOffsets;
    static int stringCount;
    /**
     * Every flat-table string, decoded by packStrings; once it is set, charOffsets and charData
     * are null.
     */
    private static String[] stringCache;
    // LRU cache of decoded strings, used when GameConfig.useCache is set
    private static String[] cacheStrings;
    /**
     * Maps a ring position to the string index held there, or -1 when the position is empty.
     */
    private static int[] cacheIndex;
    /**
     * Maps a string index to its ring position, stored as a byte and read back with & 0xFF; -1
     * means not cached.
     */
    private static byte[] cacheSlot;
    /**
     * Ring position that the next decoded string overwrites.
     */
    private static int cacheNext;
    private static boolean escaped;
    /**
     * Maps a slot to the table id that readTable returned for it, or -1 when the slot is empty;
     * the record arrays below are indexed by that id.
     */
    private static int[] recordIndex;
    private static byte[][] recordBytes;
    /**
     * Entry count per table id; readTable caps it at 1 << GameConfig.recordBits.
     */
    static int[] recordCounts;
    private static int[][] recordOffsets;
    private static String[][] recordStrings;
    /**
     * Open only between openStore and closeStore; each store method closes it before returning.
     */
    private static RecordStore recordStore;
    /**
     * Array behind the last stream openStream returned, kept so the stream's data stays
     * referenced.
     */
    private static byte[] cachedBytes;
    /**
     * Both authMode and authKey must be non-null, with GameConfig.useAuth set, for openStore to
     * use the three-argument open.
     */
    private static String authMode;
    private static String authKey;

    /**
     * Loads tables i and j and joins them into one flat table, numbering j's strings right after
     * i's; in record mode it loads them into separate slots instead.
     */
    static void appendStrings(String s, int i, int j)
    {
        if(GameConfig.recordMode) {
            loadText(s, i);
            reloadSection(s, j);
        } else {
        // Empties the flat table first so readTable fills fresh arrays.
        clearAll();

        openPreferred(s);
        prepareRead(i);
        if(GameConfig.cacheStreams && escaped) {
            readTable(new ByteArrayInputStream(readBlock(i))); 
        } else {
            bytesRead += readTable(dataStream);
        }

        // readTable writes into the statics and the next clearAll nulls them, so the first table's
        // count and arrays are kept in locals.
        int k = stringCount;
        int l[] = charOffsets;
        byte bytes[] = charData;

        clearAll();
        prepareRead(j);
        if(GameConfig.cacheStreams && escaped) {
            readTable(new ByteArrayInputStream(readBlock(j)));
        } else {
        bytesRead += readTable(dataStream);
        }
        
        int i1 = stringCount;
        int nextOffsets[] = charOffsets;
        byte nextBytes[] = charData;
        // Shifts the second table's ends by the first table's byte length l[k]. Example: first
        // offsets {0,5,9} and second {0,3,7} make the second {0,12,16}.
        for(int j1 = 1; j1 < i1 + 1; j1++)
            nextOffsets[j1] += l[k];

        // Nulls the statics; the locals still hold both tables while the merged arrays are built.
        clearAll();
        releaseAll();

        stringCount = k + i1;
        // The merged offsets are all of the first table's entries followed by entries 1..i1 of the
        // shifted second one; the example gives {0,5,9,12,16} with stringCount 4.
        charOffsets = new int[stringCount + 1];
        System.arraycopy(l, 0, charOffsets, 0, l.length);
        System.arraycopy(nextOffsets, 1, charOffsets, l.length, nextOffsets.length - 1);

        // Sized by the last merged end offset, 16 in the example, which equals the two byte
        // arrays' lengths added together.
        charData = new byte[charOffsets[stringCount]];
        System.arraycopy(bytes, 0, charData, 0, bytes.length);
        System.arraycopy(nextBytes, 0, charData, bytes.length, nextBytes.length);
        
        // Runs after the merge, so the packed array or cache covers the combined count.
        if(GameConfig.keepArrays) {
            packStrings();
        } else if (GameConfig.useCache) {
            resetCache();
        }
        }
    }

    /**
     * Reads table i from readBlock into the flat table or, in record mode, into slot i, replacing
     * what the slot held.
     */
    static void loadBlock(String s, int i)
    {
        if(GameConfig.recordMode)
            clearRecord(i);
        else
            clearAll();
        // Allocates the per-slot arrays on the first record-mode load and marks every slot empty;
        // clearRecord above returns early while recordIndex is still null.
        if(GameConfig.recordMode && recordIndex == null)
        {
            recordIndex = new int[GameConfig.recordSlots];
            for(int j = 0; j < GameConfig.recordSlots; j++)
                recordIndex[j] = -1;

            recordBytes = new byte[GameConfig.recordSlots][];
            recordOffsets = new int[GameConfig.recordSlots][];
            recordCounts = new int[GameConfig.recordSlots];
            if(GameConfig.keepArrays)
                recordStrings = new String[GameConfig.recordSlots][];
        }
        openPreferred(s);
        // In record mode the result is the table id read from the stream; in flat mode it is a
        // byte size that is not used here.
        int k = readTable(new ByteArrayInputStream(readBlock(i)));
        if(GameConfig.recordMode)
        {
            // Slot i now refers to table id k, so getString reaches it through ids built as (k <<
            // recordBits) + entry.
            recordIndex[i] = k;
            if (GameConfig.keepArrays) {
                packRecord(recordIndex[i]);
            }
        } else 
        if(GameConfig.keepArrays) {
            packStrings();
        } else if(GameConfig.useCache) {
            resetCache();
        }
        releaseAll();
    }

    /**
     * Record-mode reload of slot i without clearing it first; does nothing in flat mode or before
     * loadBlock has allocated the slot arrays.
     */
    static void reloadBlock(String s, int i)
    {
        if(GameConfig.recordMode)
        {

            if(recordIndex == null || recordBytes == null)
                return;
            openPreferred(s);
            int j = readTable(new ByteArrayInputStream(readBlock(i)));
            recordIndex[i] = j;
            releaseAll();
            if(GameConfig.keepArrays) {
                packRecord(recordIndex[i]);
            }
        }
    }

    /**
     * Same merge as appendStrings, except both tables always come from readBlock and bytesRead is
     * not updated.
     */
    static void appendRecords(String s, int i, int j)
    {
        if(GameConfig.recordMode)
        {
            loadBlock(s, i);
            reloadBlock(s, j);
        } else {
        clearAll();

        openPreferred(s);
        readTable(new ByteArrayInputStream(readBlock(i)));

        int k = stringCount;
        int l[] = charOffsets;
        byte bytes[] = charData;

        clearAll();
        readTable(new ByteArrayInputStream(readBlock(j)));
        int i1 = stringCount;
        int nextOffsets[] = charOffsets;
        byte nextBytes[] = charData;
        for(int j1 = 1; j1 < i1 + 1; j1++)
            nextOffsets[j1] += l[k];

        clearAll();
        releaseAll();

        stringCount = k + i1;
        charOffsets = new int[stringCount + 1];
        System.arraycopy(l, 0, charOffsets, 0, l.length);
        System.arraycopy(nextOffsets, 1, charOffsets, l.length, nextOffsets.length - 1);

        charData = new byte[charOffsets[stringCount]];
        System.arraycopy(bytes, 0, charData, 0, bytes.length);
        System.arraycopy(nextBytes, 0, charData, bytes.length, nextBytes.length);
            
        if(GameConfig.keepArrays) {
            packStrings();
        } else if (GameConfig.useCache) {
            resetCache();
        }
        }
    }

    // Reads a string table: the count, the end offset of each string, then the packed bytes
    private static int readTable(InputStream inputstream)
    {
        // The record-mode layout adds a leading one-byte table id before the count.
        if(GameConfig.recordMode)
        {
            int i = 0;
            try
            {
                i = readCountedByte(inputstream);
                recordCounts[i] = readCountedInt(inputstream);
                // Caps the count so a local index fits in the low recordBits bits of getString's
                // index; with recordBits 8, at most 256 entries are kept.
                if(recordCounts[i] > 1 << GameConfig.recordBits)
                    recordCounts[i] = 1 << GameConfig.recordBits;
                recordOffsets[i] = new int[recordCounts[i] + 1];
                for(int j = 1; j < recordCounts[i] + 1; j++)
                    recordOffsets[i][j] = readCountedInt(inputstream);

                recordBytes[i] = new byte[recordOffsets[i][recordCounts[i]]];
                readFully(inputstream, recordBytes[i], 0, recordBytes[i].length);
            }
            catch(Exception ignored) { }
            return i;
        }
        try
        {
            stringCount = readCountedInt(inputstream);
            charOffsets = new int[stringCount + 1];
            for(int k = 1; k < stringCount + 1; k++)
                charOffsets[k] = readCountedInt(inputstream);

            charData = new byte[charOffsets[stringCount]];
            readFully(inputstream, charData, 0, charData.length);
        }
        catch(Exception ignored) { }
        // Reports bytes plus four per offset entry; for example, 10 strings in 200 bytes give 200
        // + (11 << 2) = 244, and a failed read that left charData null gives 0.
        return charData == null ? 0 : charData.length + (stringCount + 1 << 2);
    }

    /**
     * loadText, reloadText and appendBlocks each pick the block loader when GameConfig.legacyLoad
     * is set and the section loader otherwise.
     */
    static void loadText(String s, int i)
    {
        if(GameConfig.legacyLoad)
            loadBlock(s, i);
        else
            loadSection(s, i);
    }

    static void reloadText(String s, int i)
    {
        if(GameConfig.legacyLoad)
            reloadBlock(s, i);
        else
            reloadSection(s, i);
    }

    static void appendBlocks(String s, int i, int j)
    {
        if(GameConfig.legacyLoad)
            appendRecords(s, i, j);
        else
            appendStrings(s, i, j);
    }

    /**
     * getString passes this charset name to new String; the value "UTF-8" sends decoding to
     * decodeUtf8 when GameConfig.customUtf8 is set.
     */
    static final void setEncoding(String s)
    {
        encoding = s;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. out needs at most len slots
     * because each char uses at least one byte.
     */
    static String decodeUtf8(byte raw[], int off, int len)
    {
        char out[] = new char[len];
        int n = 0;
        int i = off;
        for(int end = off + len; i < end;)
        {
            if((raw[i] & 0x80) == 0)
            {
                out[n++] = (char)raw[i++];
                continue;
            }
            // Example: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
            if((raw[i] & 0xe0) == 224 && i + 2 < end && (raw[i + 1] & 0xc0) == 128 && (raw[i + 2] & 0xc0) == 128)
            {
                out[n++] = (char)((raw[i] & 0xf) << 12 | (raw[i + 1] & 0x3f) << 6 | raw[i + 2] & 0x3f);
                i += 3;
                continue;
            }
            // Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
            if((raw[i] & 0xc0) == 192 && i + 1 < end && (raw[i + 1] & 0xc0) == 128)
            {
                out[n++] = (char)((raw[i] & 0x1f) << 6 | raw[i + 1] & 0x3f);
                i += 2;
                continue;
            }
            // Any other lead byte, such as a four-byte lead, or a sequence cut off at the end
            // makes the whole result empty rather than dropping one char.
            return "";
        }

        return new String(out, 0, n);
    }

    /**
     * Must run after stringCount is set and before getString uses the cache. It allocates the ring
     * once, grows cacheSlot to cover every index, marks everything uncached and restarts the ring
     * at 0.
     */
    private static void resetCache()
    {
        if(cacheStrings == null) {
            cacheStrings = new String[GameConfig.cacheCapacity];
            cacheIndex = new int[GameConfig.cacheCapacity];
        }
        if(cacheSlot == null || cacheSlot.length < stringCount)
            cacheSlot = new byte[stringCount];

        for(int i = 0; i < cacheIndex.length; i++)
            cacheIndex[i] = -1;

        for(int j = 0; j < cacheSlot.length; j++)
            cacheSlot[j] = -1;
            
        cacheNext = 0;
    }

    /**
     * Returns null for an empty entry or on any exception, such as a bad index, an unloaded table
     * or an unsupported charset.
     */
    static String getString(int i)
    {
        if(GameConfig.recordMode)
        {
            // High bits select the table id and the low recordBits bits select the entry; with
            // recordBits 8, index 0x205 is entry 5 of table 2.
            int j = i >> GameConfig.recordBits;
            int k = i & (1 << GameConfig.recordBits) - 1;
            if(GameConfig.keepArrays && recordStrings != null && recordStrings[j] != null)
                return recordStrings[j][k];
            try
            {
                int l = recordOffsets[j][k + 1] - recordOffsets[j][k];
                if(l == 0)
                    return null;
                if(GameConfig.customUtf8) {
                    if(!encoding.equals("UTF-8"))
                        return new String(recordBytes[j], recordOffsets[j][k], l, encoding);
                    else
                        return decodeUtf8(recordBytes[j], recordOffsets[j][k], l);
                }
                    else
                        return new String(recordBytes[j], recordOffsets[j][k], l, encoding);
            }
            catch(Exception ignored)
            {
                return null;
            }
        }
        // Flat lookup order is the packed array, then the ring cache, then decoding from charData.
        if(GameConfig.keepArrays && stringCache != null)
            return stringCache[i];
        if(GameConfig.useCache && cacheSlot[i] != -1)
            return cacheStrings[cacheSlot[i] & 0xFF];
        try
        {
            int i1 = charOffsets[i + 1] - charOffsets[i];
            if(i1 == 0)
                return null;
            String s;
            if(GameConfig.customUtf8) {
                if(!encoding.equals("UTF-8"))
                    s = new String(charData, charOffsets[i], i1, encoding);
                else
                    s = decodeUtf8(charData, charOffsets[i], i1);
            }
                else
                    s = new String(charData, charOffsets[i], i1, encoding);
            // Stores the string at the oldest ring position, clears the evicted string's cacheSlot
            // entry, then advances with wraparound; with capacity 3, the fourth decode reuses
            // position 0 and evicts the first string.
            if(GameConfig.useCache) {
                cacheStrings[cacheNext] = s;
                if(cacheIndex[cacheNext] != -1)
                    cacheSlot[cacheIndex[cacheNext]] = -1;
                cacheSlot[i] = (byte) cacheNext;
                cacheIndex[cacheNext] = i;
                cacheNext++;
                if(cacheNext >= GameConfig.cacheCapacity)
                    cacheNext = 0;
            }
            return s;
        }
        catch(Exception ignored)
        {
            return null;
        }
    }

    /**
     * In record mode this adds up the counts of every table id, with 0 for empty ones.
     */
    static final int getStringCount()
    {
        if(GameConfig.recordMode)
        {
            if(recordCounts == null)
            {
                logMessage("No strings loaded!");
                return 0;
            }
            int i = 0;
            for(int j = 0; j < GameConfig.recordSlots; j++)
                i += recordCounts[j];

            return i;
        } else {
            return stringCount;
        }
    }

    /**
     * Returns the entry count of the table held in slot i; always 0 in flat mode.
     */
    static final int getStringLength(int i)
    {
        if(!GameConfig.recordMode)
            return 0;
        if(recordCounts == null || recordIndex == null)
        {
            logMessage("No strings loaded!");
            return 0;
        } else {
            return recordCounts[recordIndex[i]];
        }
    }

    /**
     * In record mode each slot index is passed to packRecord as a table id.
     */
    static void packStrings()
    {
        if(GameConfig.recordMode)
        {
            for(int i = 0; i < GameConfig.recordSlots; i++)
                packRecord(i);

        } else {
        // Every string is decoded through getString while stringCache is still null, so it reads
        // from charData; only afterwards are the raw arrays dropped.
        String strings[] = new String[stringCount];
        for(int j = 0; j < stringCount; j++)
            strings[j] = getString(j);

        stringCache = strings;
        charOffsets = null;
        charData = null;
        onDecodeDone();
        }
    }

    /**
     * i is a table id. Its strings are decoded through getString before recordStrings[i] is set,
     * so they come from the raw bytes. recordStrings must already exist, which needs keepArrays to
     * have been set when the slot arrays were allocated.
     */
    static void packRecord(int i)
    {
        if(GameConfig.recordMode)
        {
            if(recordCounts[i] == 0)
                return;
            String strings[] = new String[recordCounts[i]];
            for(int j = 0; j < recordCounts[i]; j++)
                strings[j] = getString(j + (i << GameConfig.recordBits));

            recordStrings[i] = strings;
            recordOffsets[i] = null;
            recordBytes[i] = null;
            onDecodeDone();
        }
    }

    /**
     * Record mode empties every slot; flat mode drops the packed strings and raw arrays and sets
     * the count to 0.
     */
    static void clearAll()
    {
        if(GameConfig.recordMode)
        {
            for(int i = 0; i < GameConfig.recordSlots; i++)
                clearRecord(i);

        } else {
            if(stringCache != null)
            {
                for(int j = 0; j < stringCount; j++)
                    stringCache[j] = null;

                stringCache = null;
            }
            charOffsets = null;
            charData = null;
            stringCount = 0;
        }
    }

    /**
     * Frees the table that slot i refers to and marks the slot empty; does nothing if the slot is
     * already empty.
     */
    static void clearRecord(int i)
    {
        if(!GameConfig.recordMode || recordIndex == null)
            return;
        int j = recordIndex[i];
        if(j == -1)
            return;
        if(GameConfig.keepArrays && recordStrings[j] != null)
        {
            for(int k = 0; k < recordCounts[j]; k++)
                recordStrings[j][k] = null;

            recordStrings[j] = null;
        }
        recordOffsets[j] = null;
        recordBytes[j] = null;
        recordCounts[j] = 0;
        recordIndex[i] = -1;
    }

    /**
     * Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH (zero-based, hence + 1) and YEAR. Day and
     * month are padded to two digits except in style 4, and unknown styles return an empty string.
     * Example: day 7 and month 3 give 03/07/ followed by the year in styles 0 and 9, and 7/3/ in
     * style 4.
     */
    static String formatDate(Calendar calendar, int i)
    {
        int j = calendar.get(5);
        int l = calendar.get(2) + 1;
        int j1 = calendar.get(1);
        String s = new StringBuffer().append(j >= 10 ? "" : "0").append(j).toString();
        String s1 = new StringBuffer().append(l >= 10 ? "" : "0").append(l).toString();
        String s2 = "";
        switch(i)
        {
        default:
            break;

        case 0: 
        case 9: 
            s2 = new StringBuffer().append(s1).append("/").append(s).append("/").append(j1).toString();
            break;

        case 1:
        case 5:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            s2 = new StringBuffer().append(s).append(".").append(s1).append(".").append(j1).toString();
            break;

        case 2:
        case 3:
        case 16:
            s2 = new StringBuffer().append(s).append("/").append(s1).append("/").append(j1).toString();
            break;

        case 4: 
            s2 = new StringBuffer().append(j).append("/").append(l).append("/").append(j1).toString();
            break;

        case 6: 
            s2 = new StringBuffer().append(s).append("-").append(s1).append("-").append(j1).toString();
            break;

        case 7: // '\007'
        case 8: // '\b'
            s2 = new StringBuffer().append(j1).append(".").append(s1).append(".").append(s).toString();
            break;

        case 15: // '\017'
            s2 = new StringBuffer().append(s).append("/").append(s1).append("/").append(j1 + 543).toString();
            break;
        }
        return s2;
    }

    /**
     * Fields 12 and 11 are MINUTE and HOUR_OF_DAY, and minutes are always padded to two digits.
     * Hour 0 shows as 12 and hour 13 as 1 on the 12-hour clock, and j1 is 0 for hours 0–11.
     * Example: 13:05 is "1:05 PM" in style 0 and "1:05pm" in style 7.
     */
    static String formatTime(Calendar calendar, int i)
    {
        int j = calendar.get(12);
        int l = calendar.get(11);
        // hour on a 12-hour clock
        int k = l != 0 ? l <= 12 ? l : l - 12 : 12;
        int j1 = l <= 11 ? 0 : 1;
        String s = new StringBuffer().append(j >= 10 ? "" : "0").append(j).toString();
        String s1 = "";
        switch(i)
        {
        default:
            s1 = new StringBuffer().append(l).append(":").append(s).toString();
            break;

        case 0: // '\0'
        case 9: // '\t'
            s1 = new StringBuffer().append(k).append(":").append(s).append(j1 == 0 ? " AM" : " PM").toString();
            break;

        case 1: // '\001'
            s1 = new StringBuffer().append(l).append(":").append(s).append(" Uhr").toString();
            break;

        case 2: // '\002'
            // Styles 2 and 16 drop the minutes on the hour, so 9:00 becomes "9 h" in style 2.
            if(j == 0)
                s1 = new StringBuffer().append(l).append(" h").toString();
            else
                s1 = new StringBuffer().append(l).append(" h ").append(s).toString();
            break;

        case 16: // '\020'
            if(j == 0)
                s1 = new StringBuffer().append(l).append(" g").toString();
            else
                s1 = new StringBuffer().append(l).append(" g ").append(s).toString();
            break;

        case 13: // '\r'
        case 4: // '\004'
            s1 = new StringBuffer().append(l).append(":").append(s).append(" h").toString();
            break;

        case 3: // '\003'
        case 5: // '\005'
        case 6: // '\006'
        case 10: // '\n'
            s1 = new StringBuffer().append(l).append(":").append(s).toString();
            break;

        case 12: // '\f'
            // Styles 12 and 11 pad the hour to two digits, so 9:05 becomes "09:05" and "09.05".
            if(l < 10)
                s1 = new StringBuffer().append("0").append(l).append(":").append(s).toString();
            else
                s1 = new StringBuffer().append(l).append(":").append(s).toString();
            break;

        case 7: // '\007'
        case 8: // '\b'
            s1 = new StringBuffer().append(k).append(":").append(s).append(j1 == 0 ? "am" : "pm").toString();
            break;

        case 11: // '\013'
            if(l < 10)
                s1 = new StringBuffer().append("0").append(l).append(".").append(s).toString();
            else
                s1 = new StringBuffer().append(l).append(".").append(s).toString();
            break;

        case 15: // '\017'
            s1 = new StringBuffer().append(l).append(".").append(s).append(" \u0e19.").toString();
            break;

        case 14: // '\016'
            s1 = new StringBuffer().append(l).append(".").append(s).append(" uur").toString();
            break;
        }
        return s1;
    }

    /**
     * Groups digits in threes with a separator chosen by style. Styles 2, 4, 6, 10, 11 and 14
     * group only from 10000 upward, so 1234 stays "1234", and unknown styles return the plain
     * number.
     */
    static String formatNumber(int i, int j, String s)
    {
        if(i < 1000)
            return new StringBuffer().append("").append(i).toString();
        String s1 = "";
        switch(j)
        {
        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
        case 16: // '\020'
            s1 = ".";
            break;

        case 2: // '\002'
        case 4: // '\004'
        case 6: // '\006'
        case 10: // '\n'
            if(i >= 10000)
                s1 = s;
            break;

        case 11: // '\013'
        case 14: // '\016'
            if(i >= 10000)
                s1 = ".";
            break;

        case 12: // '\f'
        case 13: // '\r'
            s1 = s;
            break;

        case 0: // '\0'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 15: // '\017'
            s1 = ",";
            break;

        default:
            return new StringBuffer().append("").append(i).toString();
        }
        String s2 = "";
        // Each pass takes the lowest three digits, zero-padded, and puts the separator in front
        // only while more digits remain. The leading group is left unpadded. Example: 1234567 in
        // style 0 builds "567", then "234,567", then "1,234,567". For 1000 it builds "000", then
        // "1,000".
        int k = i % 1000 >= 0 ? i % 1000 : -(i % 1000);
        int i1 = i / 1000;
        while(k != 0 || i1 != 0)
        {
            if(k < 10)
                s2 = new StringBuffer().append("00").append(k >= 0 ? k : -k).append(s2).toString();
            else
            if(k < 100)
                s2 = new StringBuffer().append("0").append(k >= 0 ? k : -k).append(s2).toString();
            else
                s2 = new StringBuffer().append(k >= 0 ? k : -k).append(s2).toString();
            k = i1 % 1000;
            i1 /= 1000;
            if(i1 != 0)
            {
                s2 = new StringBuffer().append(s1).append(s2).toString();
                continue;
            }
            if(k != 0)
            {
                s2 = new StringBuffer().append(k).append(s1).append(s2).toString();
                k = 0;
            }
        }

        return s2;
    }

    /**
     * Uses a space as the separator for the styles that take the caller's separator.
     */
    static String formatNumberSep(int i, int j)
    {
        return formatNumber(i, j, " ");
    }

    /**
     * The single argument fills %s0.
     */
    public static final String formatOne(String s, String s1)
    {
        return formatArgs(s, new String[] {
            s1
        });
    }

    // Replaces each %s0 .. %s9 in the template with the matching argument
    public static String formatArgs(String s, String args[])
    {
        String s1 = "";
        // A template with no '%' is returned as the same object.
        if(s.indexOf('%') < 0)
            return s;
        int start = 0;
        int i = 0;
        do
        {
            i = s.indexOf('%', i);
            // A '%' that is the last char, or not followed by 's' and a digit, is copied through;
            // at the end the rest of the template is appended. Example: "%s0 of %s1" with
            // {"3","5"} gives "3 of 5".
            if(i >= 0 && i != s.length() - 1)
            {
                if(s.charAt(i + 1) == 's')
                {
                    int j = -1;
                    if(i + 2 < s.length())
                        j = s.charAt(i + 2) - 48;
                    if(j >= 0 && j <= 9)
                    {
                        String s2 = new StringBuffer().append(s1).append(s.substring(start, i)).toString();
                        s1 = new StringBuffer().append(s2).append(args[j]).toString();
                        start = i + 3;
                        i = start;
                    } else
                    {
                        i++;
                    }
                } else
                {
                    i++;
                }
            } else
            {
                s1 = new StringBuffer().append(s1).append(s.substring(start)).toString();
                i = -1;
            }
        } while(i >= 0);

        return s1;
    }

    /**
     * True only in record mode, for a slot index below recordSlots that holds a table.
     */
    public static boolean isRecordLoaded(int i)
    {
        if(!GameConfig.recordMode)
            return false;
        if(recordIndex == null)
            return false;
        if(i >= GameConfig.recordSlots)
            return false;
        return recordIndex[i] >= 0;
    }

    /**
     * Returns the table id held in slot i, or -1 in flat mode, before any load, for an index past
     * recordSlots or for an empty slot.
     */
    public static int getRecordIndex(int i)
    {
        if(!GameConfig.recordMode)
            return -1;
        if(recordIndex == null)
            return -1;
        if(i >= GameConfig.recordSlots)
            return -1;
        if(recordIndex[i] == -1)
            return -1;
        else
            return recordIndex[i];
    }

    /**
     * Only style 2 with GameConfig.stripAccentsEnabled changes the text; otherwise the same string
     * comes back.
     */
    public static String normalizeText(String s, int i)
    {
        String s1 = s;
        if(GameConfig.stripAccentsEnabled)
            switch(i)
            {
            default:
                break;

            case 2: // '\002'
                s1 = stripAccents(s);
                break;
            }
        return s1;
    }

    /**
     * Replaces only the uppercase accented letters listed below with plain ones; all other chars,
     * lowercase accented ones included, are unchanged. The result has the same length as the
     * input.
     */
    private static String stripAccents(String s)
    {
        if(s == null)
            return null;
        int i = s.length();
        StringBuffer stringbuffer = new StringBuffer(s);
        for(int j = 0; j < i; j++)
            switch(s.charAt(j))
            {
            case 192: // '\u00c0'
            case 194: // '\u00c2'
                stringbuffer.setCharAt(j, 'A');
                break;

            case 199: // '\u00c7'
                stringbuffer.setCharAt(j, 'C');
                break;

            case 200: // '\u00c8'
            case 201: // '\u00c9'
            case 202: // '\u00ca'
            case 203: // '\u00cb'
                stringbuffer.setCharAt(j, 'E');
                break;

            case 206: // '\u00ce'
            case 207: // '\u00cf'
                stringbuffer.setCharAt(j, 'I');
                break;

            case 212: // '\u00d4'
                stringbuffer.setCharAt(j, 'O');
                break;

            case 217: // '\u00d9'
            case 219: // '\u00db'
                stringbuffer.setCharAt(j, 'U');
                break;

            default:
                break;
            }

        return stringbuffer.toString();
    }

    /**
     * A close error is ignored and recordStore is set to null either way, so the next openStore
     * starts fresh.
     */
    private static void closeStore()
    {
        if(recordStore == null)
            return;
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException ignored) { }
        recordStore = null;
    }

    /**
     * The two-argument form with true creates the store if it does not exist.
     */
    private static void openStore(String s) throws RecordStoreException
    {
        if(GameConfig.useAuth && (authMode != null && authKey != null))
            recordStore = RecordStore.openRecordStore(s, authMode, authKey);
        else
            recordStore = RecordStore.openRecordStore(s, true);
    }

    /**
     * With chunks, the first pass opens s0, s1, … and adds up the size of record 1 until it
     * reaches a store with no records. The second pass joins the chunks in order. Example: 100 and
     * 40 bytes, then an empty store, give one 140-byte array. Returns null when nothing was found.
     */
    static byte[] readRecords(String s)
    {
        if(GameConfig.chunkSize > 0)
        {

            int i = 0;
            int k = 0;

            int l = 0;
            try
            {
                while(l == 0) 
                {
                    openStore(new StringBuffer().append(s).append(k).toString());
                    if(recordStore.getNumRecords() > 0)
                    {
                        i += recordStore.getRecordSize(1);
                        k++;
                    } else
                    {
                        l = 1;
                    }
                    closeStore();
                }
            }
            catch(Exception ignored) { }

            if(i > 0)
            {
                byte data[] = new byte[i];
                int offset = 0;
                for(int j1 = 0; j1 < k; j1++)
                {
                    byte chunk[] = readRecord(new StringBuffer().append(s).append(j1).toString());
     
                    System.arraycopy(chunk, 0, data, offset, chunk.length);
                    offset += chunk.length;
                }

                return data;
            }

            return null;
        }
        return readRecord(s);
    }

    /**
     * Reads record id 1 only; returns null for an empty store or a RecordStoreException and closes
     * the store in both cases.
     */
    private static byte[] readRecord(String s)
    {
        byte data[] = null;
        try
        {
            openStore(s);
            if(recordStore.getNumRecords() > 0)
                data = recordStore.getRecord(1);
        }
        catch(RecordStoreException ignored)
        {
            data = null;
        }
        closeStore();
        return data;
    }

    /**
     * With chunkSize 100, 250 bytes go to s0 (100), s1 (100) and s2 (50); the last piece is
     * whatever remains. In chunked mode an empty array writes nothing.
     */
    static void writeRecords(String s, byte data[])
    {
        if(GameConfig.chunkSize > 0)
        {
            int i = 0;
            int j = data.length;
            int k = 0;
            while(j > 0) {
                writeRecord(new StringBuffer().append(s).append(k).toString(), data, i, GameConfig.chunkSize < j ? GameConfig.chunkSize : j);
       
                i += GameConfig.chunkSize;
                j -= GameConfig.chunkSize;
                k++;
            }
        } else
        {
            writeRecord(s, data, 0, data.length);
        }
    }

    /**
     * Overwrites record 1 when the store has a record and adds one otherwise, so each store holds
     * a single record; errors are ignored.
     */
    private static void writeRecord(String s, byte data[], int i, int j)
    {
        try
        {
            openStore(s);
            if(recordStore.getNumRecords() > 0)
                recordStore.setRecord(1, data, i, j);
            else
                recordStore.addRecord(data, i, j);
        }
        catch(RecordStoreException ignored) { }
        closeStore();
    }

    /**
     * Returns a stream over the stored bytes of s, or null when nothing is stored or reading
     * throws.
     */
    private static InputStream openStream(String s)
    {
        cachedBytes = null;
        try
        {
            cachedBytes = readRecords(s);
        }
        catch(Exception ignored) { }
        if(cachedBytes != null)
            return new ByteArrayInputStream(cachedBytes);
        else
            return null;
    }

    static void setAuth(String s, String s1)
    {
        authMode = s;
        authKey = s1;
    }

    /**
     * The credentials are set only for this write and cleared afterwards, so later opens use the
     * plain form.
     */
    static void saveWithAuth(String s, String s1, String s2, byte data[])
    {
        setAuth(s1, s2);
        writeRecords(s, data);
        setAuth(null, null);
    }

    /**
     * Same pattern as saveWithAuth: the credentials apply only to this read.
     */
    static byte[] loadWithAuth(String s, String s1, String s2)
    {
        setAuth(s1, s2);
        byte data[] = readRecords(s);
        setAuth(null, null);
        return data;
    }

    /**
     * Leaves the credentials set after openPreferred; resetAuth clears them and calls releaseAll.
     */
    static void reloadWithAuth(String s, String s1, String s2)
    {
        setAuth(s1, s2);
        openPreferred(s);
    }

    static void resetAuth()
    {
        setAuth((String)null, (String)null);
        releaseAll();
    }

    // The first pass measures the resource, the second reads it whole
    static void copyResource(String s, String s1)
    {
        int size = 1024;
        byte buffer[] = new byte[size];
        try
        {
            InputStream inputstream = instance.openResourceStream(s);
            int total = 0;
            // Counts bytes 1024 at a time until read returns 0 or less; the buffer's contents are
            // thrown away.
            for(int read = inputstream.read(buffer, 0, size); read > 0; read = inputstream.read(buffer, 0, size))
                total += read;
            inputstream.close();
            byte data[] = new byte[total];
            InputStream inputstream1 = instance.openResourceStream(s);
            int offset = 0;
            int read;
            // Reads into the exact-size array until the counted total is used up, each read
            // filling from the current offset.
            for(; total > 0; total -= read)
            {
                read = inputstream1.read(data, offset, total);
                offset += read;
            }

            inputstream1.close();
            writeRecords(s1, data);
        }
        catch(Exception ignored) { }
    }

    
}
