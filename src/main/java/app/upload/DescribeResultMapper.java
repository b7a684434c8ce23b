/*
 * Mapper that wraps each reply element it receives in a PackageRecord.
 */
package app.upload;

class DescribeResultMapper implements Mapper {
    public PackageRecord toRecord(XmlElement reply) {
        return new PackageRecord(reply);
    }

    @Override
    public Object map(Object obj) {
        return this.toRecord((XmlElement) obj);
    }
}
