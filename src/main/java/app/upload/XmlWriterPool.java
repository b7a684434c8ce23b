package app.upload;
public class XmlWriterPool { public static SettingsWriter acquire(){return null;} public static void release(SettingsWriter w){} }
