/*
 * Concrete PackageReader that forwards every b_2 and every command string it parses straight to
 * the owning PackageSocketReader, with no filtering.
 */
package bluetooth.reader;

import com.syrovia.data.b_2;

public final class PackageDispatcher extends PackageReader {
    public PackageSocketReader owner;

    public PackageDispatcher(PackageSocketReader owner) {
        this.owner = owner;
    }

    @Override
    public final void onPackage(b_2 p) {
        owner.onPackage(p);
    }

    @Override
    public final void onCommand(String cmd) {
        owner.onCommand(cmd);
    }
}
