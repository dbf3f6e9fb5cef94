// Stand-in for the in-app billing helper's inventory: always empty. Not the real store billing code.
package com.renveza.renveza.util;

public class Inventory {
}
