package com.bririvel.elements.android.app.gtag2;

import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * This class contains unique intents and a queue.
 */
public class UniqueIntentQueue {

    /**
     * First in, first out. The duplicate check scans the whole list, so offer takes time in
     * proportion to the queue length.
     */
    private final LinkedList<Intent> queue = new LinkedList<>();

    /**
     * Offers the Intent only when it is not already in the queue. Otherwise does nothing.
     *
     * @param intent the Intent to add
     * @return true if the element was added to this queue, else false
     */
    public boolean offer(final Intent intent) {
        if (intent == null) {
            throw new NullPointerException("intent is null");
        }

        if (isAlreadyInQueue(intent)) {
            return false;
        }

        return queue.offer(intent);
    }

    /**
     * Removes the first element of the queue and returns it. Returns null if the list is empty.
     *
     * @return the first element of the queue or null.
     */
    public Intent poll() {
        return queue.poll();
    }

    private boolean isAlreadyInQueue(final Intent intent) {
        for (Intent queueItem : queue) {
            // Intents count as equal when filterEquals matches (action, data, type, class,
            // categories) and the extras match. Intents that differ only in flags are treated as
            // duplicates.
            if (equals(queueItem, intent)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if two intents are considered equal including their extras.
     */
    private boolean equals(final Intent lhs, final Intent rhs) {
        if (lhs == rhs) {
            return true;
        }

        if (lhs == null || rhs == null) {
            return false;
        }

        // getExtras() is null for intents without extras. Two such intents count as having equal
        // extras.
        final Bundle lhsExtras = lhs.getExtras();
        final Bundle rhsExtras = rhs.getExtras();

        // If extras don't match then intents ain't equal.
        if (!equalBundles(lhsExtras, rhsExtras)) {
            return false;
        }

        return lhs.filterEquals(rhs);
    }

    /**
     * Checks if two bundles are considered equal, recursively.
     *
     * @param lhs Bundle should be checked
     * @param rhs Bundle to check with
     * @return true if keys and contents are equal otherwise false
     */
    private boolean equalBundles(final Bundle lhs, final Bundle rhs) {
        if (lhs == rhs) {
            return true;
        }

        if (lhs == null || rhs == null) {
            return false;
        }

        // With equal sizes, matching every key of lhs also proves that both bundles have the same
        // key set.
        if (lhs.size() != rhs.size()) {
            return false;
        }

        for (String key : lhs.keySet()) {
            final Object valueA = lhs.get(key);
            final Object valueB = rhs.get(key);

            // Nested bundles are compared by content, recursively.
            if (valueA instanceof Bundle && valueB instanceof Bundle) {
                if (!equalBundles((Bundle) valueA, (Bundle) valueB)) {
                    return false;
                }
                continue;
            }

            // A null value matches only an explicit null under the same key in rhs. A missing key
            // counts as different.
            if (valueA == null) {
                if (valueB != null || !rhs.containsKey(key)) {
                    return false;
                }
            } else if (!valueA.equals(valueB)) {
                return false;
            }
        }
        return true;
    }
}
