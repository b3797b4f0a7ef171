// Stand-in for the xUtils 3 library: a WHERE clause with bind arguments, written for this project.
package org.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(columnName, op, value);
        return builder;
    }

    private void append(String columnName, String op, Object value) {
        String upperOp = op.trim().toUpperCase();
        // Only these operators pass in this stub; xUtils also accepts IN, NOT IN, BETWEEN and NOT
        // BETWEEN, which throw IllegalArgumentException here.
        if (!OPERATORS.contains(upperOp)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        sql.append('"').append(columnName).append("\" ").append(upperOp).append(" ?");
        args.add(value == null ? null : String.valueOf(value));
    }

    /** The clause with ? placeholders, without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
