/*
 * Walks a tree of type deltas depth-first and passes each node to hooks that a subclass supplies.
 * Composite deltas get an open call, then their children are reported, then a matching close call,
 * so a subclass always sees properly nested brackets. Byte, double, float, int, long, short,
 * string, enum, boolean, char and set-item deltas go to abstract report overloads that have no
 * open or close. The generic report(TypeDelta) picks the concrete overload by runtime type, while
 * the other public entry points take an already typed delta.
 */
package selveria.cfmu.common.iem.delta;

/**
 * Keeps no state of its own, so any output or nesting depth is held by the subclass that
 * implements the hooks.
 */
public abstract class DeltaReport {

    /**
     * Each open/close pair brackets one composite delta: close runs only after all of that delta's
     * children are reported, and neither hook is called for a null delta.
     */
    protected abstract void open(ClassTypeDelta delta);

    protected abstract void close(ClassTypeDelta delta);

    protected abstract void open(AttributeDelta delta);

    protected abstract void close(AttributeDelta delta);

    protected abstract void open(UnionTypeDelta delta);

    protected abstract void close(UnionTypeDelta delta);

    protected abstract void open(ChoiceDelta delta);

    protected abstract void close(ChoiceDelta delta);

    protected abstract void open(ArrayTypeDelta delta);

    protected abstract void close(ArrayTypeDelta delta);

    protected abstract void open(ListTypeDelta delta);

    protected abstract void close(ListTypeDelta delta);

    protected abstract void open(MapTypeDelta<?> delta);

    protected abstract void close(MapTypeDelta<?> delta);

    protected abstract void open(SetTypeDelta<?> delta);

    protected abstract void close(SetTypeDelta<?> delta);

    protected abstract void open(IndexedItemDelta delta);

    protected abstract void close(IndexedItemDelta delta);

    protected abstract void open(MapValueDelta<?> delta);

    protected abstract void close(MapValueDelta<?> delta);

    protected abstract void open(TypedefTypeDelta delta);

    protected abstract void close(TypedefTypeDelta delta);

    protected abstract void open(DynamicTypeDelta delta);

    protected abstract void close(DynamicTypeDelta delta);

    /**
     * Dispatches on runtime type, and the first matching instanceof wins, so branch order decides
     * where a delta that is an instance of several listed types goes. A null delta, a type not
     * listed here, or a collection delta that is none of array, list, map or set is ignored
     * without any hook being called.
     */
    public void report(TypeDelta delta) {
        if (delta != null) {
            if (delta instanceof ClassTypeDelta) {
                report((ClassTypeDelta) delta);
            } else if (delta instanceof UnionTypeDelta) {
                report((UnionTypeDelta) delta);
            } else if (delta instanceof DynamicTypeDelta) {
                report((DynamicTypeDelta) delta);
            } else if (delta instanceof CollectionTypeDelta) {
                CollectionTypeDelta collectionDelta = (CollectionTypeDelta) delta;
                if (collectionDelta instanceof ArrayTypeDelta) {
                    report((ArrayTypeDelta) collectionDelta);
                } else if (collectionDelta instanceof ListTypeDelta) {
                    report((ListTypeDelta) collectionDelta);
                } else if (collectionDelta instanceof MapTypeDelta) {
                    // The raw cast still resolves to the MapTypeDelta<?> overload.
                    report((MapTypeDelta) collectionDelta);
                } else if (collectionDelta instanceof SetTypeDelta) {
                    report((SetTypeDelta) collectionDelta);
                }
            } else if (delta instanceof ByteTypeDelta) {
                report((ByteTypeDelta) delta);
            } else if (delta instanceof DoubleTypeDelta) {
                report((DoubleTypeDelta) delta);
            } else if (delta instanceof FloatTypeDelta) {
                report((FloatTypeDelta) delta);
            } else if (delta instanceof IntTypeDelta) {
                report((IntTypeDelta) delta);
            } else if (delta instanceof LongTypeDelta) {
                report((LongTypeDelta) delta);
            } else if (delta instanceof ShortTypeDelta) {
                report((ShortTypeDelta) delta);
            } else if (delta instanceof StringTypeDelta) {
                report((StringTypeDelta) delta);
            } else if (delta instanceof EnumTypeDelta) {
                report((EnumTypeDelta) delta);
            } else if (delta instanceof TypedefTypeDelta) {
                report((TypedefTypeDelta) delta);
            } else if (delta instanceof BooleanTypeDelta) {
                report((BooleanTypeDelta) delta);
            } else if (delta instanceof CharTypeDelta) {
                report((CharTypeDelta) delta);
            }
        }
    }

    /**
     * Attribute deltas are reported in iteration order between open and close; a null attribute
     * array produces just the open/close pair.
     */
    public void report(ClassTypeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getAttributeDeltas() != null) {
                for (AttributeDelta attributedelta : delta.getAttributeDeltas()) {
                    report(attributedelta);
                }
            }
            close(delta);
        }
    }

    public void report(UnionTypeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getChoiceDelta() != null) {
                report(delta.getChoiceDelta());
            }
            close(delta);
        }
    }

    public void report(DynamicTypeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getTypeDelta() != null) {
                report(delta.getTypeDelta());
            }
            close(delta);
        }
    }

    /**
     * Reports the attribute's nested type delta between its own open and close, which lets nesting
     * go to any depth through the class and collection walks.
     */
    protected void report(AttributeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getTypeDelta() != null) {
                report(delta.getTypeDelta());
            }
            close(delta);
        }
    }

    protected void report(ChoiceDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getTypeDelta() != null) {
                report(delta.getTypeDelta());
            }
            close(delta);
        }
    }

    protected void report(ArrayTypeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getItemDeltas() != null) {
                for (IndexedItemDelta itemdelta : delta.getItemDeltas()) {
                    report(itemdelta);
                }
            }
            close(delta);
        }
    }

    protected void report(ListTypeDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getItemDeltas() != null) {
                for (IndexedItemDelta itemdelta : delta.getItemDeltas()) {
                    report(itemdelta);
                }
            }
            close(delta);
        }
    }

    /**
     * The key-set delta is always reported before any value delta, and both fall inside the map's
     * open/close pair.
     */
    protected void report(MapTypeDelta<?> delta) {
        if (delta != null) {
            open(delta);
            if (delta.getKeySetDelta() != null) {
                report(delta.getKeySetDelta());
            }
            if (delta.getValueDeltas() != null) {
                for (MapValueDelta<?> valueDelta : delta.getValueDeltas()) {
                    report(valueDelta);
                }
            }
            close(delta);
        }
    }

    /**
     * Set items have no open/close hooks, so a subclass must report each one whole.
     */
    protected abstract void report(SetItemDelta<?> delta);

    protected void report(SetTypeDelta<?> delta) {
        if (delta != null) {
            open(delta);
            if (delta.getItemDeltas() != null) {
                for (SetItemDelta<?> itemDelta : delta.getItemDeltas()) {
                    report(itemDelta);
                }
            }
            close(delta);
        }
    }

    /**
     * The index change is reported before the item change, both within the item's brackets.
     */
    protected void report(IndexedItemDelta delta) {
        if (delta != null) {
            open(delta);
            if (delta.getItemIndexDelta() != null) {
                report(delta.getItemIndexDelta());
            }
            if (delta.getItemDelta() != null) {
                report(delta.getItemDelta());
            }
            close(delta);
        }
    }

    /**
     * Unlike most composites here, the value delta is passed on without its own null check, so
     * null handling falls to whichever overload receives it.
     */
    protected void report(MapValueDelta<?> delta) {
        if (delta != null) {
            open(delta);
            report(delta.getValueDelta());
            close(delta);
        }
    }

    /**
     * Leaf overloads: when reached through the dispatcher the argument is never null.
     */
    protected abstract void report(ByteTypeDelta delta);

    protected abstract void report(DoubleTypeDelta delta);

    protected abstract void report(FloatTypeDelta delta);

    protected abstract void report(IntTypeDelta delta);

    protected abstract void report(LongTypeDelta delta);

    protected abstract void report(ShortTypeDelta delta);

    protected abstract void report(StringTypeDelta delta);

    protected abstract void report(EnumTypeDelta delta);

    /**
     * As with map values, the wrapped delta is passed on unchecked between open and close.
     */
    protected void report(TypedefTypeDelta delta) {
        if (delta != null) {
            open(delta);
            report(delta.getTypeDelta());
            close(delta);
        }
    }

    protected abstract void report(BooleanTypeDelta delta);

    protected abstract void report(CharTypeDelta delta);
}
