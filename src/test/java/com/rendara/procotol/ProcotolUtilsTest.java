/*
 * Checks that ProcotolUtils.getProcotol builds frames with an 0xFF 0x55 header, a two-byte
 * big-endian length, the class, command and params, and a trailing checksum. It also checks that
 * each getter reads those fields back, and that bit fields are read from the unsigned byte.
 */
package com.rendara.procotol;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProcotolUtilsTest {

	@Test
	public void frameHasHeaderLengthClassCommandParamsAndChecksum() {
		byte[] f = ProcotolUtils.getProcotol((byte) 0x52, (byte) 0x07, new byte[] { 1 });
		// The length 3 counts class, command and the one param. The checksum 0x5D is the sum of
		// the length bytes, class, command and param: 0+3+0x52+7+1 = 93.
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x55, 0, 3, 0x52, 7, 1, 0x5D }, f);
		assertEquals(0x52, ProcotolUtils.getClassId(f));
		assertEquals(7, ProcotolUtils.getCommand(f));
		assertEquals(1, ProcotolUtils.getParamLength(f));
		assertArrayEquals(new byte[] { 1 }, ProcotolUtils.getParam(f));
		assertEquals(0x5D, ProcotolUtils.getCheckSum(f));
	}

	@Test
	public void frameWithoutParamsHasLengthTwoAndNullParams() {
		byte[] f = ProcotolUtils.getProcotol((byte) 2, (byte) 22, null);
		// With no params the length is 2, and the checksum is 0+2+2+22 = 26.
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x55, 0, 2, 2, 22, 26 }, f);
		assertEquals(0, ProcotolUtils.getParamLength(f));
		assertNull(ProcotolUtils.getParam(f));
	}

	@Test
	public void longFrameCarriesTheHighLengthByteAndAChecksumOfTheLowEightBits() {
		byte[] param = new byte[300];
		java.util.Arrays.fill(param, (byte) 0xF0);
		byte[] f = ProcotolUtils.getProcotol((byte) 81, (byte) 11, param);
		assertEquals(1, f[2]);
		// A length of 302 is 0x012E, so the high byte is 1 and the low byte is 46.
		assertEquals(302 - 256, f[3]);
		assertEquals(300, ProcotolUtils.getParamLength(f));
		// The sum starts from the high length byte, not the header, so the 0xFF 0x55 pair never
		// enters the checksum.
		int sum = 1 + 46 + 81 + 11 + 300 * 0xF0;
		// The sum is 72139, and the byte cast keeps only its low eight bits, 0xCB.
		assertEquals((byte) sum, ProcotolUtils.computeCheckSum(f));
		assertEquals(ProcotolUtils.computeCheckSum(f), ProcotolUtils.getCheckSum(f));
	}

	@Test
	public void bitFieldIsReadFromTheUnsignedByte() {
		// 0xB4 is 1011 0100, so the two bits starting at bit 4 are 11, which is 3. Reading all
		// eight bits gives 180 rather than the sign-extended -76.
		assertEquals(3, ProcotolUtils.getIntFromByteWithBit((byte) 0xB4, 4, 2));
		assertEquals(0xB4, ProcotolUtils.getIntFromByteWithBit((byte) 0xB4, 0, 8));
		assertEquals(1, ProcotolUtils.getIntFromByteWithBit((byte) 0x80, 7, 1));
	}
}
