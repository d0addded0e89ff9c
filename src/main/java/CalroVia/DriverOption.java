package CalroVia;

/**
 * Only SizedOption carries data. The other nested classes are distinguished by type alone.
 */
public abstract class DriverOption
{
	public static class BaseOption extends DriverOption
	{
	}

	public static class RightOption extends BaseOption
	{
	}

	public static class LeftOption extends BaseOption
	{
	}

	public static class PlainOption extends DriverOption
	{
	}

	/**
	 * 	Option carrying precision, scale and a parameter
	 */
	public static class SizedOption extends DriverOption
	{
		/**
		 * 	Precision
		 */
		public int precision;

		/**
		 * 	Scale
		 */
		public int scale;

		/**
		 * Parameter
		 */
		public ParameterInfo parameter;

		/**
		 * Default constructor
		 */
		public SizedOption()
		{
			// -1 in precision or scale means no value was given.
			this.precision = -1;
			this.scale = -1;
			this.parameter = null;
		}

		/**
		 * Constructor
		 * 
		 * @param scale of sized datatype
		 */
		public SizedOption(int scale)
		{
			// Only scale is supplied. Precision stays at the -1 no-value marker.
			this.precision = -1;
			this.scale = scale;
			parameter = null;
		}
	}

	public static class NullOption extends DriverOption
	{
	}
}
