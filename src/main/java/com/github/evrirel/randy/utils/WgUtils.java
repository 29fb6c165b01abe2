package com.github.evrirel.randy.utils;

public class WgUtils
{
    /** Multiply by this number to get degrees from radians. */
    public static final double RADIANS_TO_DEGREES = 180.0 / Math.PI;
    
    /** Multiply by this number to get radians from degrees. */
    public static final double DEGREES_TO_RADIANS = Math.PI / 180.0;

	/**
	 * Linear Interpolation
	 * @param t
	 * @param a
	 * @param b
	 * @return
	 */
	public static double lerp(double t, double a, double b)
	{
		// t = 0 gives a and t = 1 gives b. Values outside 0..1 extrapolate.
		return a + t * (b - a);
	}
	
	/**
	 * Return the norm^2 of a bunch of values.  This is just the dot product of each value
	 * with itself, then the sum of those.
	 * 
	 * @param values
	 * 
	 * @return squared norm of values
	 */
	public static double lengthSquared(double... values)
	{
	    // With no values this stays 0.
	    double rval = 0;
	    
	    for (double value: values)
	    {
	        rval += value * value;
	    }
	    
	    return rval;
	}
	
	/**
	 * Return the norm of a bunch of values.  This is the sqrt of the dot product of each value
     * with itself, then the sum of those.
     * 
     * @param values
     * 
     * @return norm of values
	 */
	public static double length(double... values)
	{
	    return Math.sqrt(lengthSquared(values));
	}
	
	/**
	 * Transform a cartesian-based location (such as you would get out of a geocentric or
	 * projected system) into geographic coordinates in radians and meters above the
	 * WGS84 ellipsoid
	 *
	 * 
	 * @param xyz double[] containing X, Y and Z values, in that order.
	 * 
	 * @return double[] with lat, lon (radians), and altitude (meters above ellipsoid)
	 */
	public static double[] xyzToLatLonRadians(double[] xyz) {
		final double a;
		final double b;


		double x = xyz[0];
		double y = xyz[1];
		double z = xyz[2];

		double[] answer;

		answer = new double[3];

		double W; // distance from Z axis
		a=6378137.0000;
		b=6356752.3142 ;
		W = Math.sqrt((x*x) + (y*y));

		double long_rad;
		double lat_rad;
		double alt_m;
		if( x >= 0.0)
		{
			// For x >= 0 the plain arctangent is already in the right half-plane. For x == 0, y/x
			// is ±Infinity, which gives ±pi/2.
			long_rad = Math.atan( y / x );
		}
		else if( (x < 0.0) && (y >= 0.0) )
		{
			// For x < 0, add or subtract pi to move the arctangent into the correct quadrant, so
			// longitude covers -pi..pi.
			long_rad = Math.atan( y / x ) + Math.PI;
		}
		else
		{
			long_rad = Math.atan( y / x ) - Math.PI;
		}

		double eSquared;
		double BZero;
		double phi;
		double e1Squared;
		double rSubN;

		double tanPhi;

		// First eccentricity squared, about 0.0066944 for these axes. The next line is the second
		// eccentricity squared, about 0.0067395.
		eSquared = ( a*a - b*b ) / ( a*a );
		e1Squared = ( a*a - b*b ) / ( b*b );
		// Reduced latitude, used as the starting guess. The latitude below is one closed-form step
		// from it, with no iteration.
		BZero = Math.atan( (a * z) / (b * W) );

		tanPhi = (z + e1Squared * b * Math.pow( Math.sin(BZero), 3))/
		         (W - eSquared * a * Math.pow( Math.cos(BZero), 3 ));
		phi = Math.atan( tanPhi );

		lat_rad =  phi;

		// Prime vertical radius at phi: a at the equator, a*a/b at the poles.
		rSubN = (a * a) / ( Math.sqrt( (a * a * Math.cos(phi) * Math.cos(phi)) + (b * b * Math.sin(phi) * Math.sin(phi)) ) );

		alt_m = (W/Math.cos(phi)) - rSubN;


		answer[0] = lat_rad;
		answer[1] = long_rad;
		answer[2] = alt_m;

		return answer;
	}
	
	  /**
		 * Transform a cartesian-based location (such as you would get out of a geocentric or
		 * projected system) into geographic coordinates in decimal degrees and meters above the
		 * WGS84 ellipsoid
		 *
		 * 
		 * @param xyz double[] containing X, Y and Z values, in that order.
		 * 
		 * @return double[] with lat, lon (decimal degrees), and altitude (meters above ellipsoid)
		 */
	  public static double[] xyzToLatLonDegrees(double[] xyz)
	  {
		  double[] degrees = xyzToLatLonRadians(xyz);
		  // Converts the returned array in place. Altitude stays in meters.
		  degrees[0] = degrees[0]*RADIANS_TO_DEGREES;
		  degrees[1] = degrees[1]*RADIANS_TO_DEGREES;
		  return degrees;
	  }

	  public static double[] getXYZfromLatLonRadians(double latitude , double longitude , double height)
	  {
		final double a = 6378137.0;
		final double b = 6356752.3142;
		double N,X,Y,Z;
	    double clt = Math.cos(latitude);
	    double slt = Math.sin( latitude);
	    // At latitude 0 and longitude 0 with height 0, N equals a, so the result is (6378137, 0,
	    // 0).
	    N = a*a / Math.sqrt( a*a*clt*clt + b*b*slt*slt );
	    X = ( N + height ) * clt * Math.cos( longitude );
	    Y = ( N + height ) * clt * Math.sin( longitude );
		// At latitude pi/2, N is a*a/b, so Z becomes b + height.
		Z = ( b*b / (a*a) * N + height )*slt;
	    return new double[]{ X, Y , Z };
	  }

	  public static double[] makeXYZfromLatLonRadians(double latitude , double longitude )
	  {
	    // The result always lies on the unit sphere.
	    double clt = Math.cos(latitude);
	    double slt = Math.sin(latitude);
	    double N = 1 / Math.sqrt(clt * clt + slt * slt);
	    double X = N * clt * Math.cos(longitude);
	    double Y = N * clt * Math.sin(longitude);
	    double Z = N * slt;
	    return new double[] { X, Y, Z };
	  }
	  
	  //lat,lon,alt WGS84///x,y,z meters ECEF
	  public static double[] getXYZfromLatLonDegrees(double latitude , double longitude , double height)
	  {
		  return getXYZfromLatLonRadians(
				  latitude * DEGREES_TO_RADIANS,
				  longitude * DEGREES_TO_RADIANS,
				  height
				  );
	  }

		/**
		 * Quadratic spline
		 * @param t
		 * @param a
		 * @param b
		 * @param c
		 * @return
		 */
		public static final double q_spline(double t, double a, double b, double c)
		{
			// With a=0, b=2, c=0 and t=0.5, both inner lerps give 1, so the result is 1.
			return lerp(t, lerp(t, a, b), lerp(t, b, c));
		}
}
