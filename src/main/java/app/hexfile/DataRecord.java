package app.hexfile;

import java.util.ArrayList;

/**
 * Dieses Objekt speichert empfangene Hex-Record Daten. Es hat 3 Parameter,
 * Base = Basisadresse
 * Count = Anzahl der gespeicherten Datenbytes
 * Data = ArrayList mit Datenbytes
 * */

public class DataRecord
{
    /**
     * Absolute start address of the first byte in data. The other bytes follow it without gaps.
     */
    long      base  = 0;
    long      count = 0;
    ArrayList data  = new ArrayList();


    // Legt Datenelement (Zahl von 0 bis 255) in Arrayliste ab
    public void addData(int rec)
    {
        // Stores one byte value, expected 0 to 255. This does not touch count, so callers pair it
        // with incrementCount to keep count equal to data.size().
        data.add(rec);
    }

    public long getBase()
    {
        return this.base;
    }


    public ArrayList getData()
    {
        return this.data;
    }


    public long getCount()
    {
        return this.count;
    }


    public void setBase(long base)
    {
        this.base = base;
    }


    public void incrementCount()
    {
        this.count++;
    }
}
