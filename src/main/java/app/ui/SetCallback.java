/*
 * Callback that receives a Set of items.
 */
package app.ui;

import java.util.Set;

public interface SetCallback {
    void accept(Set items);
}
