// Stand-in for the xUtils 3 library: the error of DbManager calls, written for this project.
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
