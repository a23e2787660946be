/*
 * Frame layout: 0xFF, 0x55, then a big-endian length at bytes 2 and 3 equal to the total size
 * minus 5, then the label at 4, the command at 5 and parameters from 6. The last byte is the low 8
 * bits of the sum of bytes 2 through the second-to-last. getProcotol builds a frame in this
 * layout, and the other methods read fields from one.
 */
package com.rendara.procotol;

/**
 * 操作协议报文的功能类
 */
public final class ProcotolUtils {

    private ProcotolUtils() {
    }
    // 包头第一个字节
    public static int HEAD_ONE = 0xFF;
    // 包头第二个字节
    public static int HEAD_TWO = 0x55;

    /**
     * 获取命令的方法
     */
    public static byte getCommand(byte[] procotol) {
        // The caller must pass at least 6 bytes; the same holds for getClassId.
        return procotol[5];
    }

    /**
     * 获取标签的方法
     */
    public static byte getClassId(byte[] procotol) {
        return procotol[4];
    }

    /**
     * 获取校验码的方法
     */
    public static byte getCheckSum(byte[] procotol) {
        return procotol[procotol.length - 1];
    }

    /**
     * 获取实际数据的长度
     */
    public static int getParamLength(byte[] procotol) {
        //减去Command一个Byte 和ClassID一个Byte
        int paramLen = ((procotol[2] & 0xFF) << 8) + (procotol[3] & 0xFF) - 2;
        return paramLen;
    }

    /**
     * 获取实际数据
     */
    public static byte[] getParam(byte[] procotol) {
        byte[] param = null;
        int paramLen = getParamLength(procotol);
        // With no parameters this returns null, not an empty array.
        if (paramLen > 0) {
            param = new byte[paramLen];
            System.arraycopy(procotol, 6, param, 0, param.length);
        }
        return param;
    }

    /**
     * <pre>
     * 根据传入的参数，生成一条协议报文。其中请注意，传入的param大小不管是多大（即使超过最少限制长度，最小为6）<br>
     * 此方法均能生成一条符合协议格式的报文，但其是否符合以及传输对方的标准，因用户传递的参数而定。
     * </pre>
     */
    public static byte[] getProcotol(byte label, byte command, byte[] param) {
        // 根据协议格式可知，最小长度为6位
        int length = (param == null ? 0 : param.length) + 6 + 1;
        // 初始化协议字节
        byte[] procotol = new byte[length];
        procotol[0] = (byte) HEAD_ONE;
        procotol[1] = (byte) HEAD_TWO;
        // Subtraction binds before the shift and the mask, so bytes 2 and 3 hold length-5. With
        // 300 parameters the frame is 307 bytes and the field is 302, sent as 01 2E.
        procotol[2] = (byte) (procotol.length - 5 >> 8);
        procotol[3] = (byte) (procotol.length - 5 & 0xFF);
        procotol[4] = label;
        procotol[5] = command;
        // 如果携带参数
        if (param != null && param.length > 0) {
            System.arraycopy(param, 0, procotol, 6, param.length);
        }
        // 设置验证位，结尾可知，为前头到倒数第二位之间，所有数字的和（低八位）
        procotol[procotol.length - 1] = computeCheckSum(procotol);
        return procotol;
    }

    /**
     * 计算校验码的方法
     */
    public static byte computeCheckSum(byte[] procotol) {
        int count = 0;
        // The sum starts after the two header bytes and stops before the checksum byte.
        for (int i = 2; i < procotol.length - 1; i++) {
            count+=(procotol[i]&0xFF);
        }
        // 如果计算的校验码大于255，则超过了8个bit，则取低8位，所以强制转换，舍弃高位
        return (byte)count;
    }
    
    /**
     * 获取某个Byte内某一部分的bit值
     * @param aValue 需剪切getValueByByte的8bit的byte值
     * @param aBitIndex 开始bit位（从低位开始数，如低位第0位）
     * @param aLength 读取多少bit长度
     */
    public static int getIntFromByteWithBit(byte aValue,int aBitIndex,int aLength) {
        // Adding 256 brings a negative byte into 0..255. Example: 0xB4 (-76) becomes 180; bit
        // index 2 and length 3 give 180>>2 = 45, and 45 & 7 = 5. aBitIndex+aLength must stay
        // within 8, or the added bit 8 shows up for non-negative bytes.
        return ((aValue + 256) >> aBitIndex) & ((1 << aLength) - 1);
    }
}
