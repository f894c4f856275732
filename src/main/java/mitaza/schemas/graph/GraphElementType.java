/*
 * Declares a property contract for one graph element: name, message and stack trace as strings,
 * and start and end times as arbitrary-precision integers.
 */
package mitaza.schemas.graph;

public interface GraphElementType {
	public java.math.BigInteger getEndTime();
    public void setEndTime(java.math.BigInteger value);
    public String getStackTrace();
    public void setStackTrace(String value);
    public java.math.BigInteger getStartTime();
    public void setStartTime(java.math.BigInteger value);
    public String getMessage();
    public void setMessage(String value);
    public String getName();
    public void setName(String value);

}
