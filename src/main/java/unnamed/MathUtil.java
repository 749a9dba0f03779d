package unnamed;

import java.util.Random;

/**
 * Vector arithmetic on float[3] (x, y, z), angles in degrees, and scratch
 * vectors shared by the callers.
 */
public final class MathUtil {
	public static Random random = new Random();
	public static float[] direction = new float[3], result = new float[3], scratch = new float[3],
			temp = new float[3], tmpOut = new float[3], tmpVec = new float[3];

	public static float distance(float[] a, float[] b) {
		return (float) Math.sqrt(distanceSq(a, b));
	}

	public static float distanceSq(float[] a, float[] b) {
		float dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return dx * dx + dy * dy + dz * dz;
	}

	public static boolean isTiny(float f) {
		return f < 0.001F && f > -0.001F;
	}

	public static boolean isTinyLength(float lengthSq) {
		return lengthSq < 0.000001F;
	}

	public static float clamp(float v, float min, float max) {
		return v < min ? min : v > max ? max : v;
	}

	// the y of a x b: which side of a b lies on
	public static float crossY(float[] a, float[] b) {
		return a[2] * b[0] - a[0] * b[2];
	}

	public static float side(float[] a, float[] b) {
		return crossY(a, b);
	}

	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	// makes v one long and returns the length it had
	public static float normalize(float[] v) {
		float len = (float) Math.sqrt(dot(v, v));
		if (len > 0.0F) {
			v[0] /= len;
			v[1] /= len;
			v[2] /= len;
		}
		return len;
	}

	public static void cross(float[] a, float[] b, float[] out) {
		float x = a[1] * b[2] - a[2] * b[1];
		float y = crossY(a, b);
		float z = a[0] * b[1] - a[1] * b[0];
		out[0] = x;
		out[1] = y;
		out[2] = z;
	}

	public static void subtract(float[] a, float[] b, float[] out) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		out[2] = a[2] - b[2];
	}

	public static void scale(float[] v, float s, float[] out) {
		out[0] = v[0] * s;
		out[1] = v[1] * s;
		out[2] = v[2] * s;
	}

	public static void add(float[] a, float[] b, float[] out) {
		out[0] = a[0] + b[0];
		out[1] = a[1] + b[1];
		out[2] = a[2] + b[2];
	}

	// out = v turned by angle degrees about the unit axis (Rodrigues)
	public static void rotate(float[] out, float[] v, float[] axis, float angle) {
		double r = Math.toRadians(angle);
		float c = (float) Math.cos(r), s = (float) Math.sin(r);
		float d = dot(axis, v) * (1.0F - c);
		cross(axis, v, tmpOut);
		float x = v[0] * c + tmpOut[0] * s + axis[0] * d;
		float y = v[1] * c + tmpOut[1] * s + axis[1] * d;
		float z = v[2] * c + tmpOut[2] * s + axis[2] * d;
		out[0] = x;
		out[1] = y;
		out[2] = z;
	}

	public static void rotateAround(float[] v, float[] axis, float angle) {
		rotate(v, v, axis, angle);
	}
}
