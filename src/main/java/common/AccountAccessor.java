package common;

import android.os.IInterface;

/** Gives access to a signed-in account. */
public interface AccountAccessor extends IInterface {
}
