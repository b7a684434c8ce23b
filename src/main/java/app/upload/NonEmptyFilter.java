/*
 * Filter that accepts a value only when, cast to String, it is not empty according to
 * StringUtil.isEmpty.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

public class NonEmptyFilter
	extends Filter
{

	//////////////////////////////// FIELDS ////////////////////////////////////

	final DataMoverInstance instance;

	//////////////////////////////// OPERATIONS ////////////////////////////////

	public NonEmptyFilter(DataMoverInstance instance)
	{
		super();
		this.instance = instance;
	}

	public boolean isNonEmpty (String text)
	{
		if (StringUtil.isEmpty(text)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean accepts(Object value)
	{
		// A value that is not a String makes this cast throw ClassCastException.
		return isNonEmpty((java.lang.String) value);
	}

}
