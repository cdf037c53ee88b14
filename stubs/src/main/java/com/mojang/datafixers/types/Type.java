// Stand-in for DataFixerUpper (see README): a data type, unused by block entity types here.
package com.mojang.datafixers.types;

public interface Type<A> {
}
