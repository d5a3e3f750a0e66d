import javax.microedition.lcdui.Gauge;

//Busy Gauge widget keeps indicating busy to the user until it is stopped,
//updating the gauge once a second.
public final  class BusyGauge extends Gauge implements Runnable
{
    private boolean stopped = false;

    public BusyGauge(String label)
    {
        super(label, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_IDLE);

        new Thread(this).start();
    }

    public final void run()
    {
        while (!stopped)
        {
            setValue(Gauge.INCREMENTAL_UPDATING);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }
        }
    }

    final void stop()
    {
        stopped = true;
    }
};
