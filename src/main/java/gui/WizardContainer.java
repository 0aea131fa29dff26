/*
 * A Swing panel that runs a wizard. It keeps the ordered list of visited pages, asks the factory
 * for each next page, shows the current page inside a page template and ties four buttons to prev,
 * next, finish and cancel. The constructor builds the layout, registers itself with the template
 * and then calls next to get the first page. After each move the Prev, Next and Finish buttons are
 * set from the last page of the path. Every method except cancel catches any Throwable, logs it
 * and shows its message in an error dialog instead of throwing.
 */
package gui;

import gui.template.DefaultPageTemplate;
import gui.template.PageTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WizardContainer extends JPanel implements IWizardController {

    private static Logger log = Logger.getLogger(WizardContainer.class.getName());

    /**
     * Visited pages in order; the last element is the page on screen. getPath hands out this list
     * itself, and the same list is passed to the page callbacks.
     */
    private final List<WizardPage> _path = new LinkedList<WizardPage>();
    private PageTemplate _template = null;
    private final IPageFactory _factory;

    /**
     * Starts disabled because the first page has no page before it.
     */
    private final AbstractAction _prevAction = new AbstractAction("< Prev") {
        {
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            prev();
        }
    };

    private final AbstractAction _nextAction = new AbstractAction("Next >") {
        @Override
        public void actionPerformed(ActionEvent e) {
            next();
        }
    };

    /**
     * Starts disabled; next and visitPage enable it only for a page that is both last and a finish
     * page.
     */
    private final AbstractAction _finishAction = new AbstractAction("Finish") {
        {
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            finish();
        }
    };

    private final AbstractAction _cancelAction = new AbstractAction("Close") {
        @Override
        public void actionPerformed(ActionEvent e) {
            cancel();
        }
    };

    public WizardContainer(IPageFactory factory) {
        this(factory, new DefaultPageTemplate());
    }

    /**
     * initComponents runs first so the template is already in the layout. next is called last,
     * with an empty path, to fetch and show the first page.
     */
    public WizardContainer(IPageFactory factory, PageTemplate template) {
        _factory = factory;
        _template = template;
        initComponents();
        _template.registerController(this);
        next();
    }

    private void initComponents() {
        JButton prevBtn = new JButton(_prevAction);
        JButton nextBtn = new JButton(_nextAction);
        JButton finishBtn = new JButton(_finishAction);
        JButton cancelBtn = new JButton(_cancelAction);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(prevBtn);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(nextBtn);

        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(finishBtn);

        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelBtn);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        setLayout(new BorderLayout());

        _template.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black)));
        add(_template, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void prev() {
        try {
            // Prev is enabled only while the path holds more than one page, so a page is still
            // left after this removal.
            WizardPage oldPage = _path.remove(_path.size() - 1);
            assert (1 <= _path.size()) : "Invalid path size! " + _path.size();
            WizardPage curPage = _path.get(_path.size() - 1);

            setPrevEnabled(_path.size() > 1);
            setNextEnabled(true);
            _template.setPage(curPage);

            if (null != oldPage) {
                // Runs after the display has switched, with the path already shortened.
                oldPage.onPrev(_path);
            }
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error", ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void next() {
        try {
            WizardPage oldPage = null;
            // The current page is validated before a new page is created; if it throws, the catch
            // below runs and the path stays unchanged.
            if (_path.size() >= 1) {
                oldPage = _path.get(_path.size() - 1);
                if (oldPage instanceof IWizardValidation) {
                    ((IWizardValidation) oldPage).validatePage();
                }
            }

            // The factory sees the path before the new page is added, so the path size equals the
            // index of the page it must supply.
            WizardPage newPage = _factory.createPage(getPath());
            newPage.registerController(this);
            _path.add(newPage);

            setPrevEnabled(_path.size() > 1);
            setNextEnabled(!newPage.isLast());
            setFinishEnabled(newPage.isLast() && newPage.isFinish());
            _template.setPage(newPage);

            if (null != oldPage) {
                // Gets the path with the new page already appended.
                oldPage.onNext(_path);
            }
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error", ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void visitPage(int index) {
        try {
            // Out-of-range indexes raise an exception that the catch below shows as an error
            // dialog; choosing the current page does nothing.
            if (index < 0 || index >= _path.size()) {
                throw new Exception(String.format("The index %d is out of range", index));
            }
            if (index == _path.size() - 1) {
                return;
            }
            // Drops every page after the index from the end backwards, without calling onPrev on
            // them. For example, with 4 pages, visitPage(1) removes indexes 3 and 2 and shows page
            // 1 with Prev enabled.
            for (int i = _path.size() - 1; i > index; --i) {
                _path.remove(i);
            }
            WizardPage page = _path.get(_path.size() - 1);
            setPrevEnabled(_path.size() > 1);
            setNextEnabled(!page.isLast());
            setFinishEnabled(page.isLast() && page.isFinish());
            _template.setPage(page);
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error", ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void finish() {
        try {
            _path.get(_path.size() - 1)
                    .onFinish(_path);
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error", ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void cancel() {
        // Unlike the other actions there is no catch here, so an exception from onCancel reaches
        // the caller.
        _path.get(_path.size() - 1)
                .onCancel(_path);
    }

    @Override
    public List<WizardPage> getPath() {
        return _path;
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        _nextAction.setEnabled(enabled);
    }

    @Override
    public void setPrevEnabled(boolean enabled) {
        _prevAction.setEnabled(enabled);
    }

    @Override
    public void setFinishEnabled(boolean enabled) {
        _finishAction.setEnabled(enabled);
    }
}
