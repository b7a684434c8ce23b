package app.upload;
public class SettingsWriter { public SettingsWriter(){} public SettingsWriter(String r){} static String escape(String s){return s;} }
