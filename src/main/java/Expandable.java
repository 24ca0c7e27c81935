/**
 * Directory implements this; DataDialog passes typed text to DataEntry, and fileUpload asks for a
 * share password when needInfo is true.
 */
interface Expandable{
    abstract public boolean expand(boolean refresh) throws RPException;
    abstract public boolean needInfo() throws RPException;
    abstract public void DataEntry(FileFrame owner, String t1text, String t2text, boolean reload) throws RPException;
}
