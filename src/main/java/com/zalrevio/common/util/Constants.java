/*
 * App-wide constants plus mutable static mode settings for the server environment, the user mode
 * and the push channel. Each setting is backed by an enum that maps to and from an int. The static
 * fields productMode, userMode and pushChannel can be reassigned at runtime and are read
 * elsewhere; for example, LogUtil.UpdateLogLevel checks userMode. Each enum's valueOf(int) falls
 * back to a default for unknown numbers instead of throwing.
 */
package com.zalrevio.common.util;

public class Constants {
    public enum PRODUCT_MODE {
        /**
         * The ints 1 to 3 are what value() returns and what valueOf(int) accepts.
         */
        PRODUCT(1), QA(2), DEVELOP(3);
        private int value = 0;

        private PRODUCT_MODE(int value) {    //    必须是private的，否则编译错误
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String) rather than replacing it; any number other than
         * 1 or 2, such as 0 or 3, maps to DEVELOP.
         */
        public static PRODUCT_MODE valueOf(int value) {    //    手写的从int到enum的转换函数
            switch (value) {
                case 2:
                    return QA;
                case 1:
                    return PRODUCT;
                default:
                    return DEVELOP;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public enum USER_MODE {
        NORMAL(1), MONKEY(2), IDE(3), TESTIN(4), AUTO_TEST(5);
        private int value = 0;

        private USER_MODE(int value) {    //    必须是private的，否则编译错误
            this.value = value;
        }

        /**
         * Unknown numbers fall back to AUTO_TEST rather than NORMAL, so both 0 and 9 give
         * AUTO_TEST.
         */
        public static USER_MODE valueOf(int value) {    //    手写的从int到enum的转换函数
            switch (value) {
                case 2:
                    return MONKEY;
                case 3:
                    return IDE;
                case 4:
                    return TESTIN;
                case 1:
                    return NORMAL;
                default:
                    return AUTO_TEST;
            }
        }

        public int value() {
            return this.value;
        }
    }

    private static final String TAG = "Constants";
    /**
     * 客户端一方唯一的标识串
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * 约定的AppID。
     */
    public static final String APP_ID = "YOUR_APP_ID";

    public static final int PLATFORM = 2;//平台标识
    public static PRODUCT_MODE productMode = PRODUCT_MODE.PRODUCT; //服务器的环境模式
    public static USER_MODE userMode = USER_MODE.NORMAL; // 用户模式
    /**
     * Stored as the int code rather than the enum and starts at 2; PUSH_CHANNEL.valueOf(int)
     * converts it back.
     */
    public static int pushChannel = PUSH_CHANNEL.XM.value();

    public enum PUSH_CHANNEL {
        XM(2), HW(3), OPPO(4), VIVO(5);
        private int value = 0;

        private PUSH_CHANNEL(int value) {    //    必须是private的，否则编译错误
            this.value = value;
        }

        /**
         * Matches 2 to 5. Every other number returns XM.
         */
        public static PUSH_CHANNEL valueOf(int value) {    //    手写的从int到enum的转换函数
            switch (value) {
                case 2:
                    return XM;
                case 3:
                    return HW;
                case 4:
                    return OPPO;
                case 5:
                    return VIVO;
                default:
                    return XM;
            }
        }

        public int value() {
            return this.value;
        }
    }

}
