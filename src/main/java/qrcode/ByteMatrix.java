/*
 * Holds a width-by-height grid of byte cells stored row-major, so get and set take x then y but
 * index cells[y][x]. getArray returns the live array, which QrPenaltyCalculator scans directly.
 * toString prints 0 and 1 as " 0" and " 1", one text row per grid row.
 */
package qrcode;

public final class ByteMatrix {
	public final byte[][] cells;
	public final int width;
	public final int height;

	public ByteMatrix(int width, int height) {
		// Rows come first, so cells.length is the height and each row's length is the width.
		cells = new byte[height][width];
		this.width = width;
		this.height = height;
	}

	public final byte get(int x, int y) {
		return cells[y][x];
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Writes the same value to every cell, row by row. A 0 by 0 matrix returns at once.
	 */
	public final void clear(byte value) {
		// 用参数值填充所有单元格
		int y = 0;
		while (true) {
			if (y >= height) return;
			
			for (int x = 0; x < width; x++) {
				cells[y][x] = value;
			}
			y++;
		}
	}

	public final void set(int x, int y, int value) {
		cells[y][x] = (byte) value;
	}

	public final void set(int x, int y, boolean value) {
		cells[y][x] = (byte) (value ? 1 : 0);
	}

	public final int getWidth() {
		return this.width;
	}

	public final byte[][] getArray() {
		// Returns the array itself, so writes through it change this matrix.
		return this.cells;
	}

	@Override
	public final java.lang.String toString() {
		// Starting capacity of two characters per cell plus 2; a 21 by 21 grid reserves 884.
		int max = width * 2 * height + 2;
		StringBuilder result = new StringBuilder(max);

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				switch (cells[y][x]) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					// Any value other than 0 or 1, such as -1 from clear(-1), prints as two spaces.
					default:
						result.append("  ");
				}
			}
			result.append('\n');
		}

		return result.toString();
	}
}
