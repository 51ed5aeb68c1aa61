package app.hexfile;

import java.util.ArrayList;

/**
 * Behandlung der Hex-Records
 * */

public class HexParser
{
	/**
	 * Holds one DataRecord for each run of contiguous addresses, in the order the runs appear in
	 * the file.
	 */
	ArrayList segments      = new ArrayList(); // Enthält Arrayliste der Segmente mit Base-Adressen
	public boolean  valid         = false;           // false = leere Daten oder ungültige Daten
	boolean  endOfFile     = false;           // Es wurde ein Endrecord gelesen (Ende der Datei)
	long     byteCount     = 0;               // Zahl der gelesenen Bytes
	long     nextAddress   = 0;               // Nächste Lokation
	long     baseAddress   = 0;
	/**
	 * As an int this is -1, so the first increment selects index 0.
	 */
	int      segmentIndex  = 0xFFFFFFFF;      // Index des aktuellen Datensegments (-1 = noch keines)


	// Wandelt Hex-Datei in numerische Datenfelder um
	public ArrayList parse(String[] sFile) {



		this.valid = true;
		// Parse all lines in the file
		for (int l = 0; l < sFile.length && this.valid; l++) {
			try {
				// Character 0, the Intel HEX start code, is skipped without being checked. A line
				// too short for these fields goes to the catch below.
				long recLen     = Integer.parseInt(sFile[l].substring(1, 3), 16);
				long recAddress = Integer.parseInt(sFile[l].substring(3, 7), 16);
				long rectype    = Integer.parseInt(sFile[l].substring(7, 9), 16);

				// Get the record data if any
				String recData  = sFile[l].substring(9, (int)(9 + 2*recLen));

				// Decode the checksum
				long checksum   = Integer.parseInt(sFile[l].substring((int)(9 + 2*recLen), (int)(11 + 2*recLen)), 16);

				// Handle according to record type
				switch ((int) rectype) {
					case 0: {

						// If this is the first data record or the current data
						// Record doesn't match the target of the prior one,
						// Add a New record
						if (recAddress != nextAddress || nextAddress == 0) {
							segments.add(new DataRecord());

							// Set the base address for future data bytes
							segmentIndex++;
							((DataRecord)segments.get(segmentIndex)).setBase( baseAddress + recAddress );

						}

						// Set the starting address for the next segment
						nextAddress = recAddress + recLen;

						// Initialize the new checksum for this record
						long newCheckSum = recLen + Integer.parseInt(sFile[l].substring(3, 5), 16) + Integer.parseInt(sFile[l].substring(5, 7), 16) + rectype;

						// Process the record data
						for (int d = 0; d < recLen*2; d = d + 2) {
							int dataByte = Integer.parseInt(recData.substring(d, d+2), 16);
							((DataRecord)segments.get(segmentIndex)).addData(dataByte);
							((DataRecord)segments.get(segmentIndex)).incrementCount();
							newCheckSum += dataByte;
							byteCount++;
						}

						// Is checksum valid ?
						newCheckSum = ~newCheckSum + 1; // two's complement of the sum
						// The checksum byte must equal the low 8 bits of the negated sum. Example:
						// a sum of 0x1F3 needs the checksum 0x0D.
						if ((newCheckSum & 0xFF) != checksum) {
							this.valid = false;
						}
						break;
					}

					case 1 : {
						// Es wurde ein Endrecord gefunden
						this.endOfFile = true;
						break;
					}
					case 4: {
						// Baseadresse ist eine 32-Bit Extended Linear Adresse
						baseAddress = (long) Integer.parseInt(recData.substring(0,2), 16) << 24;
						// Shift binds tighter than OR. Data "0001" therefore gives the base
						// 0x00010000, which is added to later 16-bit record addresses.
						baseAddress = baseAddress | Integer.parseInt(recData.substring(2,4), 16) << 16;
						break;
					}
				}

			}
			catch(StringIndexOutOfBoundsException | NumberFormatException malformed) {
				// A line too short for its fields, or with a character that isn't hex.
				this.valid = false;
				return null;
			}
		}

		// A file with no data records is reported as invalid even if every checksum matched.
		if (segments.size() <= 0) {
			this.valid = false;
		}

		return segments;
	}
}
