/*
 * One result of light kits: a list of LightKitBean entries plus a Total block that holds the
 * count, current and size numbers. Both parts are null until they are set.
 */
package com.lordavia.electrodrumpad.entity;

import java.util.List;

public class LightsBean {

    private List<LightKitBean> lights;
    private Total total;

    public List<LightKitBean> getLights() {
        return lights;
    }

    public Total getTotal() {
        return total;
    }

    public void setLights(List<LightKitBean> lights) {
        this.lights = lights;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public static class Total{
        /**
         * count is a long while current and size are ints, so only count can go beyond the int
         * range.
         */
        private long count;
        private  int current;
        private int size;
        public long getCount() {
            return count;
        }

        public int getCurrent() {
            return current;
        }

        public int getSize() {
            return size;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
