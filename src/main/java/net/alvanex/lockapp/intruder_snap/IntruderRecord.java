/*
 * Holds one logged intrusion: its sequence number, time, snap image file name, the locked app and
 * its stored name, and whether it is still unseen.
 */
package net.alvanex.lockapp.intruder_snap;

import java.io.Serializable;
import java.util.Date;

public class IntruderRecord implements Serializable {

	public int number;
	public Date date;
	public String snapFile;
	public String lockedApp;
	public String lockedAppName;
	public boolean isNew;

	@Override
	public boolean equals(Object object) {
        if (object instanceof IntruderRecord) {
        	IntruderRecord intruderRecord = (IntruderRecord) object;
            // Two records whose snap file names are both non-null are equal when the names match;
            // in any other case equality falls back to identity.
            if (intruderRecord.snapFile != null && snapFile != null) {
                return snapFile.equals(intruderRecord.snapFile);
            }
        }
		return super.equals(object);
	}

	@Override
	public String toString() {
		return "Number: " + number
				+ "\nSnap file: " + snapFile
				+ "\nLocked app: " + lockedApp
                + "\nLocked app name: " + lockedAppName
                + "\nIs new: " + isNew
				+ "\nDate: " + date;
	}
}
