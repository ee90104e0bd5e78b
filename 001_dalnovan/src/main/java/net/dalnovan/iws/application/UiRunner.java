package net.dalnovan.iws.application;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UiRunner
{
  private static final Logger LOGGER = LogManager.getLogger(UiRunner.class);
  /**
   * This pool is shared by delayed tasks and FXML loads. Each delay holds one of the five threads
   * while it sleeps, so further work queues behind it.
   */
  private static final ExecutorService sPool = Executors.newFixedThreadPool(5);

  private UiRunner() {}

  public static void run(Runnable runnable)
  {
    // The task is always queued for the JavaFX thread, even when called from it. Exceptions are
    // logged instead of reaching the thread's handler.
    Platform.runLater(() ->
    {
      try
      {
        runnable.run();
      }
      catch (Exception e)
      {
        LOGGER.error("Critical error on UI thread!", e);
      }
    });
  }

  /**
  * Schedules a callback to run.
  *
  * @param runnable the task to run.
  * @param milli the number of milliseconds in the future the task should run.
  */
  public static void runLater(Runnable runnable, int milli)
  {
    sPool.submit(() ->
    {
      try
      {
        Thread.sleep(milli);
      }
      catch (InterruptedException e)
      {
        LOGGER.debug("Interrupted waiting for a run later task!");
      }
      // An interrupted wait still runs the task, only earlier.
      run(runnable);
    });
  }

  
  /**
   * Loads the specified FXML into memory in a non blocking fashion.
   *
   * @param callback the task to run after the FXML has been loaded. The loaded element holder is
   *            passed to the task.
   */
  public static void loadFxml(final String path, UiRunnable callback)
  {
    final Task<ElementHolder> loadTask = new Task<ElementHolder>()
    {
      @Override
      public ElementHolder call() throws IOException
      {
        // A relative path resolves against this class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource(path));
        return new ElementHolder(loader.load(), loader);
      };
    };
    // This handler already runs on the JavaFX thread. Going through run defers the callback and
    // logs its exceptions.
    loadTask.setOnSucceeded((e) ->
    {
      if (callback != null)
      {
        run(() -> callback.run(loadTask.getValue()));
      }
    });
    loadTask.setOnFailed((e) ->
    {
      // On failure the callback is never called.
      LOGGER.error(loadTask.getException());
    });
    sPool.execute(loadTask);
  }

  public static void openFile(File f)
  {
    openFileAndWait(f, false);
  }

  public static boolean openFileAndWait(File f, boolean wait)
  {
    LOGGER.debug("Attempting to open " + f);
    BlockingQueue<Boolean> wQueue = new LinkedBlockingQueue<>();

    if (f != null && f.exists() && Desktop.isDesktopSupported())
    {
      // Desktop.open can block, so it runs on its own thread while the caller waits on the queue.
      new Thread(() ->
      {
        try
        {
          Desktop.getDesktop().open(f);
          wQueue.offer(true);
        }
        catch (IOException e)
        {
          LOGGER.error("error opening file: " + f.getAbsolutePath(), e);
          wQueue.offer(false);
        }
      }, "OpenFile").start();
    }
    else
    {
      wQueue.offer(false);
    }

    // Without wait this always returns true, before the open has been attempted.
    boolean result = true;
    if (wait)
    {
      try
      {
        // poll returns null when nothing was offered before the timeout
        Boolean opened = wQueue.poll(60, TimeUnit.SECONDS);
        if (opened != null)
          result = opened;
      }
      catch (InterruptedException e)
      {
        LOGGER.warn("Interrupted waiting for file to open");
      }
    }
    return result;
  }
}
