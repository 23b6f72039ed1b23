/*
 * Packs text records for a set of slots into one string that carries raw bytes. The constructor
 * reads a short id for each slot from a ':'-separated list. setRecord or setRecordWithType fills a
 * slot with a 4-byte header plus its text, and toRecordString joins the filled slots behind a
 * one-byte count. ISO-8859-1 maps each byte 0 to 255 to one char, so the headers survive the round
 * trip through String.
 */
import java.nio.charset.StandardCharsets;

public class RecordPacker {
    private int count;
    private String[] records = null;
    private short[] ids = null;

    /** Reads one record id per slot from the ':'-separated data string. */
    public RecordPacker(int count, String data) {
        this.count = count;
        // With a count of zero or less, the arrays stay null, every setRecord call returns at its
        // bounds check, and toRecordString returns null.
        if (this.count > 0)
        {
            ids = new short[this.count];
            records = new String[this.count];
            for(int i = 0; i < this.count; i++)
            {
                // Slot i takes field i, so "12:7:30" gives ids 12, 7 and 30. A missing field makes
                // parseInt throw NumberFormatException.
                ids[i] = (short)(Integer.parseInt(splitField(data, i, ':')));
                records[i] = null;
            }
        }
    }

    public void setRecord(int j, String data) {
        // Out-of-range slots are ignored, and null data keeps the slot's earlier record.
        if( (j > count-1) || (j < 0) )
            return;
        if (data != null) {
            int k = data.length();
            byte[] block = new byte [k+4];

            // header: slot index, record id, 16-bit length
            int index = 0;
            block[index++] = (byte)(j & 0xff);
            block[index++] = (byte)(ids[j] & 0xff);
            // The length is big-endian, so 300 chars give 0x01 then 0x2C. Only lengths up to 65535
            // fit.
            block[index++] = (byte)((k & 0xff00) >> 8);
            block[index++] = (byte)(k & 0xff);

            System.arraycopy(data.getBytes(), 0, block, index, k);
            records[j] = new String(block, StandardCharsets.ISO_8859_1);
        }
    }

    public void setRecordWithType(int j, byte typeID,String data) {
        if( (j > count-1) || (j < 0) )
            return;
        if( data!=null) {
            int k = data.length();
            byte[] block = new byte [k+4];

            // header: slot index, type, 16-bit length
            int index = 0;
            block[index++] = (byte)(j & 0xff);
            // The second header byte is the caller's typeID in place of the slot's parsed id.
            block[index++] = (byte)(typeID& 0xff);
            block[index++] = (byte)((k & 0xff00) >> 8);
            block[index++] = (byte)(k & 0xff);
            System.arraycopy(data.getBytes(), 0, block, index, k);
            records[j] = new String(block, StandardCharsets.ISO_8859_1);
        }
    }

    /** Joins all set records; returns null if there is nothing to write. */
    public String toRecordString() {
        int totallen = 0;
        for(int i=0; i< count; i++)
            if(records[i] != null)
                totallen += records[i].length();

        // Each record holds its text plus 4 header bytes, so "ab" and "xyz" give a totallen of 13
        // and a 14-byte result.
        if (totallen == 0) return null;

        byte[] block = new byte[totallen + 1];

        int index = 1;
        // Null slots and zero-length records reduce r. With count 3 and slots 0 and 2 set, byte 0
        // is 2.
        int r = count;

        for(int i=0; i< count; i++)
        {
            if(records[i] != null)
            {
                int k = records[i].length();
                if (k==0) {
                    r--;
                }
                else {
                    System.arraycopy(records[i].getBytes(StandardCharsets.ISO_8859_1), 0, block, index, k);

                    index += k;
                }
            }
            else r--;
        }
        // first byte: slot count minus unset and empty records
        block[0] = (byte)(r & 0xff);

        return new String(block, StandardCharsets.ISO_8859_1);
    }

    /** Returns the field at the given index, or null if it is missing. */
    private String splitField( String s, int  pass, char  the_char){
        int  block= 0;
        int next_block =s.indexOf(the_char, block+1);
        int low_i = pass;

        // Each loop pass moves block onto the next separator, and block++ below steps past it. For
        // "12:7:30" with pass 2, block reaches 4 and then 5, and next_block becomes 7, giving
        // "30".
        while(low_i>0){
            if(block==-1){
                return  null ;
            }
            block=next_block;
            next_block =s.indexOf(the_char, block+1);
            low_i--;
        }

        // Asking for a field past the last one drives block to -1, which gives null.
        if( block == -1) {
            return null;
        }

        if(next_block==-1){
            next_block=s.length();
        }
        if (pass >0)
            block++;

        // Two adjacent separators, as in "a::b" with pass 1, give an empty string.
        if(block==next_block){
            return "";
        }
        else if(block>next_block){
            return  null ;
        }
        try{
            char chw[]= new char[next_block-block];
            s.getChars(block, next_block, chw, 0);
            return  new String(chw) ;
        }
        catch (IndexOutOfBoundsException e){
            return  null ;
        }
    }
}
