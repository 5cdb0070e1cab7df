// Stand-in for the cloud realtime database client: conversion of plain values read from the tree.
package c.c.b.o.y.z0;

public class p {

    public static class a_2 {

        /**
         * The value as the class asked: numbers convert between Long, Integer, Double and Float;
         * null stays null; anything else must already be of that class.
         */
        @SuppressWarnings("unchecked")
        public static <T> T a(Object value, Class<T> type) {
            if (value == null || type.isInstance(value)) {
                return (T) value;
            }
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == Long.class) {
                    return (T) Long.valueOf(number.longValue());
                }
                if (type == Integer.class) {
                    return (T) Integer.valueOf(number.intValue());
                }
                if (type == Double.class) {
                    return (T) Double.valueOf(number.doubleValue());
                }
                if (type == Float.class) {
                    return (T) Float.valueOf(number.floatValue());
                }
            }
            throw new c.c.b.o.d("Can't convert a value of type " + value.getClass().getName()
                    + " to " + type.getName());
        }
    }
}
