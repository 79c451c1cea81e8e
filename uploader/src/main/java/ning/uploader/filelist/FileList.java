/*
 * Swing panel that lists one directory's entries and lets the user step into subfolders and back
 * up through a breadcrumb combo box above the list. The combo's model holds the current directory
 * at index 0, then each parent up the chain, and ends with a plain root label string. Choosing an
 * entry trims the model and reloads the FileListModel with that directory's children.
 * Double-clicks, selection changes and navigation are reported through a FileListenerHandler. The
 * list is also a drag source, and dragInsteadOfSelect may defer its single-row selections. Both
 * navigation paths lock the combo model while they rewrite it.
 */
package ning.uploader.filelist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ning.uploader.dnd.AbstractDragInsteadOfSelect;
import ning.uploader.dnd.FileDragSource;
import ning.uploader.dnd.FileDragSourceDelegate;
import ning.uploader.filebrowser.DirectoryContextListener;
import ning.uploader.filebrowser.FileChoiceListener;
import ning.uploader.filebrowser.FileElement;
import ning.uploader.filebrowser.FileListenerHandler;
import ning.uploader.filebrowser.FileSelectionListener;
import ning.uploader.filter.FileExtensionFilter;
import ning.uploader.resources.Strings;

/**
 * File navigation panel used internally to allow finding files to upload.
 */
public class FileList extends JPanel
{
	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private JList list;
	private FileListModel model;
    private FileExtensionFilter filter;

    /**
     * Label for the top of the breadcrumb. It is the only entry in the combo model that is not a
     * FileElement, and it always sits last.
     */
    private final String fileRoot = Strings.FILE_ROOT.get();
	private final DefaultComboBoxModel parentPathModel = new DefaultComboBoxModel(new String[]{fileRoot});
    private JComboBox parentPath = new JComboBox(parentPathModel);

    private final FileListenerHandler listeners = new FileListenerHandler();
    /**
     * Applies a deferred index as a one-row selection; because anchor equals lead, the call goes
     * back through the list's overridden setSelectionInterval.
     */
    private AbstractDragInsteadOfSelect<Integer> dragInsteadOfSelect = new AbstractDragInsteadOfSelect<Integer>() {
        @Override
        public void setSelection(Integer pendingSelection) {
            FileList.this.list.setSelectionInterval(pendingSelection, pendingSelection);
        }
    };

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	public FileList(FileExtensionFilter filter)
	{
		// Set up ourselves
		super(new BorderLayout(), true);
        this.filter = filter;
		
		// Create the data model with our filter
        model = new FileListModel(filter);
		
		// Create the cell renderer
		FileListCellRenderer renderer = new FileListCellRenderer();
		
		// Create the parent path combo-box
		parentPath.setRenderer(renderer);
		parentPath.setBackground(Color.WHITE);
		parentPath.setOpaque(true);
		// Stays hidden until a subdirectory is entered, since at the top level the root label is
		// its only entry.
		parentPath.setVisible(false);
		parentPath.putClientProperty("JComboBox.isSquare",Boolean.TRUE);
		parentPath.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		parentPath.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				synchronized (parentPathModel) {
					Object selectedItem = parentPathModel.getSelectedItem();
					// Example: for /a/b/c the model holds [c, b, a, root]. Choosing a (index 2)
					// removes three entries, leaving [root], and pushDirectory then makes it [a,
					// root]. Choosing index 0, the current directory, only fires the context event
					// again.
					if (selectedItem instanceof FileElement) {
						FileElement element = (FileElement) selectedItem;
						int index = parentPathModel.getIndexOf(element);
						if (index != 0) {
							// Remove entries from the front up to and including
							// the selected one; pushDirectory puts it back on top.
							for (int i = 0; i <= index; ++i) {
								parentPathModel.removeElementAt(0);
							}
							pushDirectory(element);
						}
						listeners.fireContextChanged(element.getFile());
					} else if (selectedItem != null) {
						parentPathModel.removeAllElements();
						parentPathModel.addElement(fileRoot);
						list.setSelectedIndices(new int[]{});
						model.setContents(model.getRootContents());
						parentPath.setVisible(false);
						listeners.fireContextChanged(null);
					}
				}
			}
		});

		// Now we can build the file list
		// If we have a mix of DnD and programmatic selections, we only want
		// the programmatic selections to apply in a controlled manner.
		list = new JList(model) {
            public void setSelectionInterval(int anchor, int lead) {
                // Only single-row selections are offered to dragInsteadOfSelect, and if
                // delaySelect returns true the change is skipped here. Ranges (anchor != lead)
                // always apply at once.
                if (anchor != lead || ! dragInsteadOfSelect.delaySelect(anchor, isSelectedIndex(anchor))) {
                    super.setSelectionInterval(anchor, lead);
                }
            }
        };
		list.setCellRenderer(renderer);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.addMouseListener(new MouseAdapter() {
	         public void mouseClicked(MouseEvent mouseEvent) {
	            if(mouseEvent.getClickCount()==2)
	            {
	            	int index = list.locationToIndex(mouseEvent.getPoint());
	            	// Nothing to open in an empty list
	            	if (index < 0) {
	            		return;
	            	}
	            	// A directory opens in place; any other file, including one the filter
	            	// rejects, is reported as chosen.
	            	FileElement element = (FileElement)model.getElementAt(index);
	            	if(element.getFile().isDirectory())
	            	{
	            		pushDirectory(element);
	            		listeners.fireContextChanged(element.getFile());
	            	}
	            	else
	            	{
	            		listeners.fireFilesChosen(element.getFile());
	            	}
	            }
	         }
	      });
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) {
				List<File> files = new ArrayList<File>();
				for (Object obj : list.getSelectedValues()) {
                    FileElement value = (FileElement) obj;
                    // Directories are always draggable and enabled, so they are reported too.
                    // Plain files the filter rejects are left out, which gives an empty array when
                    // only such files are selected.
                    if (value.isEnabled() && value.isDraggable()) {
                        files.add(value.getFile());
                    }
				}
				listeners.fireFileSelectionChanged(files.toArray(new File[]{}));
			}
		});

        dragInsteadOfSelect.install(list);
		JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(parentPath, BorderLayout.NORTH);
		add(listScrollPane, BorderLayout.CENTER);

        // Drags carry the same subset of rows as selection events.
        FileDragSource.install(list, new FileDragSourceDelegate<FileElement>() {
            public Iterable<FileElement> getSelectedValues() {
                List<FileElement> result = new ArrayList<FileElement>();
                for (Object obj : list.getSelectedValues()) {
                    FileElement value = (FileElement) obj;
                    if (value.isEnabled() && value.isDraggable()) {
                        result.add(value);
                    }
                }
                return result;
            }

            public Rectangle getValueBounds(FileElement value) {
                // Every value gets row 0's bounds, so each dragged item is painted at the size of
                // one row.
                return list.getCellBounds(0, 0);
            }

            public void renderValue(Graphics2D g2, Rectangle bounds, FileElement value) {
                // Renders as unselected and unfocused, so the drag image does not use selection
                // colors.
                JComponent cell = (JComponent) list.getCellRenderer().getListCellRendererComponent(
                        list, value, 0, false, false
                );
                // size the cell to the given bounds before painting
                cell.setBounds(bounds);
                cell.setOpaque(false); // make sure cell generates no opaque painting
                cell.paint(g2);
                cell.setOpaque(true); // restore opaque state
            }

            public File getFileForValue(FileElement value) {
                return value.getFile();
            }

            public void startDrag(Iterable<FileElement> selectedValues) {
                // Drops any selection that dragInsteadOfSelect is holding back once a drag begins.
                dragInsteadOfSelect.clearPending();
            }

            public void completeDrag(Iterable<FileElement> selectedValues) {
            }
        });
	}
	
	// -------------------------------------------------------------------------
	// Navigation
	// -------------------------------------------------------------------------

	public void setDirectory(File directory)
	{
		// Rebuilds the whole breadcrumb from the directory's parent chain; directory must be
		// non-null. The file system root is not added because its getParentFile is null, and the
		// root label takes its slot. Example: /a/b/c gives [c, b, a, root label].
		synchronized (parentPathModel) {
			// Clear the pseudo-root path buttons and build the new set
			parentPathModel.removeAllElements();
			File walk = directory;
			while (walk.getParentFile() != null) {
				parentPathModel.addElement(new FileElement(filter, walk));
				walk = walk.getParentFile();
			}
			parentPathModel.addElement(fileRoot);
			parentPath.setVisible(true);
		}
		
		// Keep the filter the same, clear previous multi selection,
		// and display the contents
        FileElement element = new FileElement(filter, directory);
        // Selection is cleared before the contents change, so indices from the old directory do
        // not carry over to the new rows.
        list.setSelectedIndices(new int [] {});
        model.setContents(element.getChildren());
	}
	
	/**
	 * Called on a double-click and on a breadcrumb choice. It does not fire the context event
	 * itself, so each caller fires it afterwards.
	 */
	private void pushDirectory(FileElement directory)
	{
		synchronized (parentPathModel) {
			// Add the pseudo-root path button and display it
			parentPathModel.insertElementAt(directory, 0);
			// Selecting the new top entry also makes the combo display the current directory.
			parentPathModel.setSelectedItem(directory); 
			parentPath.setVisible(true);
		}
		// Clear the multi-selection and display the directories contents
		list.setSelectedIndices(new int[]{});
		model.setContents(directory.getChildren());
	}

	// -------------------------------------------------------------------------
	// Listeners
	// -------------------------------------------------------------------------

	public void addSelectionListener(FileSelectionListener listener) {
		// These add and remove methods delegate to the shared handler, which ignores null.
		listeners.addSelectionListener(listener);
	}

	public void removeSelectionListener(FileSelectionListener listener) {
		listeners.removeSelectionListener(listener);
	}

	public void addChoiceListener(FileChoiceListener listener) {
		listeners.addChoiceListener(listener);
	}

	public void removeChoiceListener(FileChoiceListener listener) {
		listeners.removeChoiceListener(listener);
	}

	public void addContextListener(DirectoryContextListener listener) {
		listeners.addContextListener(listener);
	}

	public void removeContextListener(DirectoryContextListener listener) {
		listeners.removeContextListener(listener);
	}
}
