/*
 * Stand-in for the native part of com.mitato.stringencryptionlib, which can't be had.
 * ApplicationController loads the library "stringencryptionlib" when its class loads; the stand-in
 * com.mitato.stringencryptionlib.Lib is plain Java and needs nothing from it, so this library is
 * empty. The pom builds it with gcc into target/native, which the tests' java.library.path names.
 */
