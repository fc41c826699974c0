/*
 * Stand-in for the support library's FragmentManager under its short name p, with its back-stack
 * listener p.a and its transaction. It hands on to the framework's android.app.FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class p {

    /** Back-stack change listener; a() is onBackStackChanged. */
    public interface a {
        void a();
    }

    /** Fragment transaction: a(id, fragment) replaces, a(name) adds to the back stack, a() commits. */
    public static class Transaction {
        private final android.app.FragmentTransaction transaction;

        Transaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerId, k fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        public Transaction a(String name) {
            transaction.addToBackStack(name);
            return this;
        }

        public int a() {
            return transaction.commit();
        }
    }

    private final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public k a(int id) {
        return (k) manager.findFragmentById(id);
    }

    /** popBackStackImmediate(name, flags) */
    public boolean a(String name, int flags) {
        return manager.popBackStackImmediate(name, flags);
    }

    /** getBackStackEntryCount() */
    public int c() {
        return manager.getBackStackEntryCount();
    }

    public void a(final a listener) {
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                listener.a();
            }
        });
    }
}
