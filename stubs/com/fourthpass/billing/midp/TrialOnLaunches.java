// Stand-in for a billing SDK's launch-counted trial (served by no registry). It is always unpaid:
// the launches recorded in a record store count against an allowance of 10, and nothing passes it.
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {
    private static final int ALLOWANCE = 10;
    private static final String STORE = "TrialOnLaunches";

    // true once the recorded launches reach the allowance
    public static boolean expirationOnLaunches(MIDlet midlet) {
        return launches() >= ALLOWANCE;
    }

    // records this launch
    public static void setIsCheckedExpiration() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] count = {(byte) Math.min(count(store) + 1, ALLOWANCE)};
            if (store.getNumRecords() == 0) {
                store.addRecord(count, 0, 1);
            } else {
                store.setRecord(1, count, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static int launches() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            int count = count(store);
            store.closeRecordStore();
            return count;
        } catch (Exception e) {
            // an unreadable count is taken as used up
            return ALLOWANCE;
        }
    }

    private static int count(RecordStore store) throws Exception {
        return store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
    }
}
