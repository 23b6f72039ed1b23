/**
 * Sixteen void operations. Eight take a PacketBuffer, one of them with a visibility flag and one
 * with an index, and the rest take a single int or nothing.
 */
public interface Renderer {
	void setOrientation(int orientation);

	void reset();

	void begin();

	void add(PacketBuffer binder);

	void remove(PacketBuffer binder);

	void draw(PacketBuffer binder);

	void update(PacketBuffer binder);

	void end();

	void flush();

	void visit(PacketBuffer binder);

	void setLayer(int layer);

	void addAt(PacketBuffer binder, int index);

	void setVisible(PacketBuffer binder, boolean visible);

	void select(PacketBuffer binder);

	void setIndex(int index);

	void clear();
}
