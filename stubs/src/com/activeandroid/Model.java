/*
 * Stand-in for ActiveAndroid's Model: the base of a class mapped to a table by @Table and
 * @Column. The code only extends it, so it adds no storage of its own.
 */
package com.activeandroid;

public abstract class Model {
}
