/*
 * Holds the three tuning values for an Argon2 computation, fills them with defaults through reset,
 * and renders them as one readable line.
 */
package CalroVia;

class Argon2Parameters {
	public int iterations;
	public int parallelism;
	public int memorySizeExponent;

	public Argon2Parameters() {
		this.reset();
	}

	/**
	 * Restores the defaults: 3 iterations, parallelism 4 and a memory size exponent of 16.
	 */
	public void reset() {
		this.iterations = 3;
		this.parallelism = 4;
		this.memorySizeExponent = 16;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Iterations = ");
		buffer.append(this.iterations);
		buffer.append(", Parallelism = ");
		buffer.append(this.parallelism);
		buffer.append(", Memory size exponent = ");
		buffer.append(this.memorySizeExponent);
		return buffer.toString();
	}
}
