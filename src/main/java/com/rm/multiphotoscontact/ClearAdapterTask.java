/*
 * Runnable that removes the adapter from the activity's grid; DeleteFileClickListener posts it to
 * the activity handler. A null grid is skipped and exceptions are ignored.
 */
package com.rm.multiphotoscontact;

class ClearAdapterTask implements Runnable {

    final DeleteFileClickListener parent;

    ClearAdapterTask(DeleteFileClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void run() {
        try {
            if (parent.holder.action.gridView != null)
                parent.holder.action.gridView.setAdapter(null);
        }
        catch (Exception ex1){}
    }
}
